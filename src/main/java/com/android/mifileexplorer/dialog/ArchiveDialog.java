/*
 * Shows a dialog for naming an archive and picking its type, compression, key and split size, then
 * passes the choices to an ArchiveCallback. The constructor fills the type combo with four formats
 * and builds the zip compression list directly. Each later type selection goes through
 * onItemSelected to updateCompressionOptions, which rebuilds that list and shows or hides the key
 * and split fields. On OK, onClick reads every field, dismisses, and reports a name extended by
 * buildFileName. The static shown flag is set in show and cleared in dismiss, and all instances
 * share it.
 */
package com.android.mifileexplorer.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.a.SimpleItemAdapter;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.MiCombo;

import java.util.ArrayList;

public class ArchiveDialog extends BaseDialog implements android.view.View.OnClickListener, android.widget.AdapterView.OnItemSelectedListener {

	/**
	 * Must be set through setArchiveListener before the user presses OK, since onClick calls it
	 * directly.
	 */
	private ArchiveCallback callback;
	// Keeps a second instance from being shown while one is open
	private static boolean shown;
	private final EditText nameField;
	private final EditText keyField;
	private final EditText splitLengthField;
	private final MiCombo typeCombo;
	private final MiCombo compressionCombo;

	public ArchiveDialog(Context context, String defName)
	{
		// The two-argument BaseDialog constructor passes this flag twice, so both Back and an
		// outside touch cancel the dialog.
		super(context, true);
		setContentView(R.layout.dialog_archive);
		// Must follow setContentView, since setupDialog finds the header, body and buttons in that
		// layout; icon 0 hides the header icon and centers the title.
		setTitleResWithIcon(R.string.archive, 0);
		nameField = (EditText)findViewById(R.id.archive_name);
		nameField.setText(defName);
		nameField.setHint(AppStrings.getPlainString(R.string.enter_name));
		nameField.setFilters((new InputFilter[] {
			TextInputDialog.invalidCharFilter
		}));
		keyField = (EditText)findViewById(R.id.archive_key);
		keyField.setHint(AppStrings.getPlainString(R.string.enter_key));
		splitLengthField = (EditText)findViewById(R.id.archive_split_length);
		splitLengthField.setHint(AppStrings.getPlainString(R.string.archive_split_length));
		typeCombo = (MiCombo)findViewById(R.id.archive_type);
		PathUtils.setBackground(typeCombo, SkinResources.getSpinnerBackground());
		// The order here fixes the type index that buildFileName and updateCompressionOptions
		// read: 0 zip, 1 tar, 2 gzip, 3 bzip2.
		ArrayList items = new ArrayList();
		items.add(new ListItem(0, null, "zip"));
		items.add(new ListItem(1, null, "tar"));
		items.add(new ListItem(2, null, "gzip"));
		items.add(new ListItem(3, null, "bzip2"));
		typeCombo.setAdapter(new SimpleItemAdapter(getContext(), items, R.dimen.spinner_item_height));
		typeCombo.setSelection(0);
		// The listener is attached after the initial selection, so the zip options for that
		// selection are built by the explicit call below.
		typeCombo.setOnItemSelectedListener(this);
		compressionCombo = (MiCombo)findViewById(R.id.archive_compr);
		PathUtils.setBackground(compressionCombo, SkinResources.getSpinnerBackground());
		updateCompressionOptions(0);
	}

	/**
	 * Appends the extension for type i to s. The compression index j matters only for tar, where 1
	 * adds .gz and 2 adds .bz2, so ("backup", 1, 2) gives "backup.tar.bz2". An index outside 0..3
	 * leaves s unchanged.
	 */
	private String buildFileName(String s, int i, int j)
	{
		switch(i)
		{
		default:
			break;

		case 0:
			s = s + ".zip";
			break;

		case 1:
			s = s + ".tar";
			switch(j)
			{
			case 1:
				s = s + ".gz";
				break;

			case 2:
				s = s + ".bz2";
				break;
			}
			break;

		case 2:
			s = s + ".gz";
			break;

		case 3:
			s = s + ".bz2";
			break;
		}
		return s;
	}

	/**
	 * Rebuilds the compression combo for type i. The key and split fields are visible only for
	 * zip. An item's position here is what getSelectedIndex later reports as the compression
	 * value, and onClick passes that value on.
	 */
	private void updateCompressionOptions(int i)
	{
		// Preselected index: it stays 3, the normal level, only for zip; every other branch resets
		// it to 0.
		int j = 3;
		// Both fields are hidden first and shown again only in the zip branch, so switching to any
		// other type hides them.
		keyField.setVisibility(View.GONE);
		splitLengthField.setVisibility(View.GONE);
		ArrayList items = new ArrayList();
		switch(i)
		{
		default:
			j = 0;
			items.add(new ListItem(0, null, AppStrings.getPlainString(R.string.none)));
			break;

		case 0:
			keyField.setVisibility(View.VISIBLE);
			splitLengthField.setVisibility(View.VISIBLE);
			items.add(new ListItem(0, null, AppStrings.getPlainString(R.string.level_store)));
			items.add(new ListItem(1, null, AppStrings.getPlainString(R.string.level_fastest)));
			items.add(new ListItem(2, null, AppStrings.getPlainString(R.string.level_fast)));
			items.add(new ListItem(3, null, AppStrings.getPlainString(R.string.level_normal)));
			items.add(new ListItem(4, null, AppStrings.getPlainString(R.string.level_maximum)));
			items.add(new ListItem(5, null, AppStrings.getPlainString(R.string.level_ultra)));
			break;

		case 2:
			j = 0;
			items.add(new ListItem(0, null, "GZIP"));
			break;

		case 3:
			j = 0;
			items.add(new ListItem(0, null, "BZIP2"));
			break;

		// Tar offers none, gz and bz2 at indexes 0 to 2, which match the tar suffixes
		// buildFileName adds for j 1 and 2.
		case 1:
			j = 0;
			items.add(new ListItem(0, null, AppStrings.getPlainString(R.string.none)));
			items.add(new ListItem(1, null, "gz"));
			items.add(new ListItem(2, null, "bz2"));
			break;
		}
		compressionCombo.setAdapter(new SimpleItemAdapter(getContext(), items, R.dimen.spinner_item_height));
		compressionCombo.setSelection(j);
	}

	/**
	 * Returns the dialog so the call can be chained before show.
	 */
	public BaseDialog setArchiveListener(ArchiveCallback archivecallback)
	{
		callback = archivecallback;
		return this;
	}

	@Override
	public void dismiss()
	{
		// Cleared here so that a later ArchiveDialog can be shown.
		shown = false;
		super.dismiss();
	}

	/**
	 * OK with a non-empty name dismisses and reports. OK with an empty name does nothing, and the
	 * dialog stays open. Any other button goes to BaseDialog.onClick. The keyboard is hidden for
	 * the name field first, in every case.
	 */
	@Override
	public void onClick(View view)
	{
		// -1 means no split; it stays -1 when the split field is empty.
		long l = -1L;
		PathUtils.setSoftInputForView(AppImpl.getCurrentActivity(), nameField, false);
		if(view.getId() == R.id.ok)
		{
			CharSequence charsequence = nameField.getText();
			assert charsequence != null;
			if(charsequence.length() > 0)
			{
				Editable editable = keyField.getText();
				assert editable != null;
				int i = typeCombo.getSelectedIndex();
				int j = compressionCombo.getSelectedIndex();
				Editable editable1 = splitLengthField.getText();
				try
				{
					if(!TextUtils.isEmpty(editable1))
					{
						assert editable1 != null;
						// The entered number is multiplied by 1024, so 100 gives 102400.
						l = Long.parseLong(editable1.toString()) * 1024L;
					}
				}
				catch(Exception exception)
				{
					// an unparsable split length leaves the archive unsplit
				}
				// Dismissing first clears the shown flag, so the callback can open another
				// ArchiveDialog.
				dismiss();
				// j is passed as a raw index whose meaning depends on the type: for zip, 3 is the
				// normal level, while tar has no index 3.
				callback.onArchive(buildFileName(charsequence.toString().trim(), i, j), j, l, editable.toString().trim());
			}
		} else
		{
			super.onClick(view);
		}
	}

	@Override
	public void onItemSelected(AdapterView adapterview, View view, int i, long l)
	{
		// Only the type combo has this listener, so i is always a type index.
		updateCompressionOptions(i);
	}

	@Override
	public void onNothingSelected(AdapterView adapterview)
	{
	}

	@Override
	public void show()
	{
		// While any instance is open, further show calls do nothing.
		if(!shown)
		{
			shown = true;
			super.show();
		}
	}

}
