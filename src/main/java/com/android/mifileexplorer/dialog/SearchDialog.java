/*
 * Dialog that collects a keyword, a match mode, two date limits and two size limits, and passes
 * them to a SearchCallback when ok is pressed. Helper listeners keep the fields consistent:
 * AlignSelectListener saves the match mode, DateClickListener and DatePickCallback keep each date
 * as a Long tag on its view, and the focus listeners refill empty size fields with 0. onClick
 * reads the tags and multiplies each size by its SizeUnit. A static flag stops a second copy from
 * showing.
 */
package com.android.mifileexplorer.dialog;

import android.content.Context;
import android.view.View;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.a.SimpleItemAdapter;
import com.android.mifileexplorer.archive.MatchMode;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.MiCombo;
import com.android.miwidgets.MiEditText;
import com.android.miwidgets.MiTextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SearchDialog extends BaseDialog implements View.OnClickListener
{
	/**
	 * Static and shared by all instances; show sets it and dismiss clears it.
	 */
	private static boolean searching;
	
	// dates at or below this value count as not specified
	static final long dateTimeoutMillis = 5 * 60 * 60 * 1000;

	/**
	 * Package-visible so DatePickCallback can format picked dates as yyyy/MM/dd.
	 */
	SimpleDateFormat dateFormat;
	private final View.OnClickListener dateClickListener;
	
	private MiEditText keywordInput;
	private MiCombo alignCombo;
	private MiTextView beforeDateView, afterDateView;
	private MiEditText biggerInput, smallerInput;
	private MiCombo biggerUnitCombo, smallerUnitCombo;
	private SearchCallback searchCallback;
	
	private boolean busy = false;
	
	public SearchDialog(Context context, SearchCallback callback) 
	{
		super(context, true);

		dateClickListener = new DateClickListener(this);
		dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
		
		setContentView(R.layout.dialog_search);
		setTitleResWithIcon(R.string.search_recursively, 0);

		assert callback != null;
		searchCallback = callback;

		keywordInput = (MiEditText) findViewById(R.id.input_text);
		keywordInput.setHint(AppStrings.getPlainString(R.string.type_the_word));
		keywordInput.requestFocus();
		
		SimpleItemAdapter alignAdapter = new SimpleItemAdapter(getContext(), MatchMode.values(), R.dimen.spinner_item_height);
		alignCombo = (MiCombo) findViewById(R.id.search_align);
		alignCombo.setAdapter(alignAdapter);
		// Restores the saved match mode; the ordinal equals the position because the adapter lists
		// MatchMode.values() in order.
		alignCombo.setSelection(AppImpl.settings.getSearchAlign().ordinal());
		alignCombo.setOnItemSelectedListener(new AlignSelectListener(this));
		
		beforeDateView = updateIcon(R.id.input_before);
		afterDateView = updateIcon(R.id.input_after);

		SimpleItemAdapter unitAdapter = new SimpleItemAdapter(getContext(), SizeUnit.values(), R.dimen.spinner_item_height);
		
		biggerInput = (MiEditText) findViewById(R.id.input_bigger);
		biggerInput.setText("0");
		biggerInput.setOnFocusChangeListener(new BiggerFocusListener(this));
		
		biggerUnitCombo = (MiCombo) findViewById(R.id.bigger_unit);
		biggerUnitCombo.setAdapter(unitAdapter);
		// Position 1 is KB in SizeUnit's declared order, so both limits default to kilobytes.
		biggerUnitCombo.setSelection(1);
		
		smallerInput = (MiEditText) findViewById(R.id.input_smaller);
		smallerInput.setText("0");
		smallerInput.setOnFocusChangeListener(new SmallerFocusListener(this));
		
		smallerUnitCombo = (MiCombo) findViewById(R.id.smaller_unit);
		smallerUnitCombo.setAdapter(unitAdapter);
		smallerUnitCombo.setSelection(1);

		setViewTextRes(R.id.size_bigger_text, R.string.size_bigger);
		setViewTextRes(R.id.size_smaller_text, R.string.size_smaller);
		setViewTextRes(R.id.date_before_text, R.string.date_before);
		setViewTextRes(R.id.date_after_text, R.string.date_after);

		setViewTextRes(R.id.input_before, R.string.not_specified);
		setViewTextRes(R.id.input_after, R.string.not_specified);

		setOkText(R.string.go);
	}

	/**
	 * Prepares a date field with a spinner background, the shared date listener, and a Long tag of
	 * 0 meaning not specified; onClick later parses this tag.
	 */
	private MiTextView updateIcon(int viewId)
	{
		MiTextView text = (MiTextView) findViewById(viewId);
		PathUtils.setBackground(text, SkinResources.getSpinnerBackground());
		text.setOnClickListener(dateClickListener);
		text.setTag(0L);
		return text;
	}

	@Override
	public void dismiss()
	{
		searching = false;
		super.dismiss();
	}
	
	@Override
    public void onClick(View view)
    {
		// The keyboard is hidden for every button before the click is handled.
		PathUtils.setSoftInputForView(AppImpl.getCurrentActivity(), keywordInput, false);
		
		// busy stops a second ok tap from firing the callback twice; any other button falls
		// through to dismiss.
		if (view.getId() == R.id.ok && !busy)
		{
			busy = true;

			// A size is its value times its unit multiplier, so "2" with MB gives 2 × 1,048,576 =
			// 2,097,152 bytes; an empty size field counts as 0.
			assert keywordInput.getText() != null;
			assert biggerInput.getText() != null;
			assert smallerInput.getText() != null;

			String keyword = keywordInput.getText().toString();
			// An empty keyword returns early and leaves the dialog open, with busy cleared so the
			// user can type and retry.
			if (keyword.length() <= 0) {
				busy = false;
				return;
			}

			// recursive is true here
			searchCallback.onSearch(keyword, true, (MatchMode) alignCombo.getSelectedItem(),
					Long.valueOf(beforeDateView.getTag().toString()),
					Long.valueOf(afterDateView.getTag().toString()),
					Long.valueOf(biggerInput.getText().length() == 0 ? "0" : biggerInput.getText().toString()) * ((SizeUnit) biggerUnitCombo.getSelectedItem()).getMultiplier(),
					Long.valueOf(smallerInput.getText().length() == 0 ? "0" : smallerInput.getText().toString()) * ((SizeUnit) smallerUnitCombo.getSelectedItem()).getMultiplier());
		}

        // Reached after a search is sent and for any non-ok button, so the dialog closes in both
        // cases; a repeated ok while busy also just closes it.
        dismiss();
    }

	@Override
	public void show()
	{
		// Calling show while a search dialog is already open does nothing.
		if (!searching) {
			searching = true;
			super.show();
		}
	}
}
