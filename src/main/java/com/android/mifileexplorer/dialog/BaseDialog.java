/*
 * Base for the app's skinned dialogs. A subclass calls setContentView with a layout holding
 * dialog_view, a header, a footer and the ok and cancel buttons. It then calls one of the setTitle
 * methods, which runs setupDialog to skin these views and send both button clicks to onClick. The
 * add methods append views to the first child of the body container; all except addRadioGroup
 * return the dialog for chaining. onClick runs the ok or cancel listener, then dismisses.
 * focusInput is shared with ShowKeyboardTask2, which shows the keyboard for it; onClick hides it.
 */
package com.android.mifileexplorer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.Dimens;
import com.android.mifileexplorer.fileops.FileIconCache;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.MiEditText;
import com.android.miwidgets.MiImageView;
import com.android.miwidgets.MiTextView;

public class BaseDialog extends Dialog implements android.view.View.OnClickListener, android.view.View.OnKeyListener {

	/**
	 * Runs before dismissal when the cancel button is clicked, or when Back arrives through onKey
	 * from that button.
	 */
	protected android.view.View.OnClickListener cancelListener;
	/**
	 * Set by addTextInput when its flag is true. A later such call replaces it.
	 */
	EditText focusInput;
	protected android.view.View.OnClickListener okListener;
	/**
	 * When false, OK with an okListener leaves the dialog open. OK without a listener still
	 * dismisses, because it takes the else path in onClick.
	 */
	private boolean dismissOnOk = true;
	private final LayoutInflater inflater;
	/**
	 * Null until setupDialog runs; setOkText, setCancelText and the visibility setters all need it
	 * set.
	 */
	protected Button cancelButton;
	protected Button okButton;

	/**
	 * The header with title s, subtitle s1 and icon i is shown only when s is non-empty; otherwise
	 * it is hidden. Only views already in the body at this point get the primary text color. Views
	 * added later set their own colors in the add methods.
	 */
	protected BaseDialog setupDialog(String s, String s1, int i)
	{
		// The body is the second child of dialog_view, the same view getBodyContainer returns.
		ViewGroup viewgroup = (ViewGroup)((ViewGroup)findViewById(R.id.dialog_view)).getChildAt(1);
		PathUtils.setBackground(viewgroup, SkinResources.loadDrawable(R.drawable.dialog_body, false));
		PathUtils.setBackground(findViewById(R.id.dialog_footer), SkinResources.loadDrawable(R.drawable.dialog_footer, false));
		setTextColorRecursive(viewgroup, SkinResources.getColorProperty("dialog_primary_text"));
		if(!TextUtils.isEmpty(s))
		{
			setTitleAndSubtitle(s, s1);
			updateIcon(i);
			PathUtils.setBackground(findViewById(R.id.dialog_header), SkinResources.loadDrawable(R.drawable.dialog_header, false));
		} else
		{
			findViewById(R.id.dialog_header).setVisibility(View.GONE);
		}
		PathUtils.setBackground(findViewById(R.id.button_separator), SkinResources.loadDrawable(R.drawable.dialog_button_separator, true));
		okButton = (Button)findViewById(R.id.ok);
		okButton.setTextColor(SkinResources.getDialogButtonTextColors());
		PathUtils.setBackground(okButton, SkinResources.getDialogButtonBackground());
		okButton.setText(AppStrings.getPlainString(R.string.ok));
		cancelButton = (Button)findViewById(R.id.cancel);
		cancelButton.setTextColor(SkinResources.getDialogButtonTextColors());
		PathUtils.setBackground(cancelButton, SkinResources.getDialogButtonBackground());
		cancelButton.setText(AppStrings.getPlainString(R.string.cancel));
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		return this;
	}

	/**
	 * Builds one spanned title. With s1, the text is s, a space, then s1, and s1 gets the
	 * secondary color and the shared text size. For "Copy" and "3 items", i is 5 and the subtitle
	 * spans cover 5 to 12. s always gets the header color. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
	 */
	protected void setTitleAndSubtitle(String s, String s1)
	{
		SpannableStringBuilder spannablestringbuilder;
		if(!TextUtils.isEmpty(s1))
		{
			int i = 1 + s.length();
			spannablestringbuilder = new SpannableStringBuilder(s + " " + s1);
			spannablestringbuilder.setSpan(new ForegroundColorSpan(SkinResources.getColorProperty("dialog_secondary_text")), i, i + s1.length(), 33);
			spannablestringbuilder.setSpan(new AbsoluteSizeSpan(Dimens.textSize), i, i + s1.length(), 33);
		} else
		{
			spannablestringbuilder = new SpannableStringBuilder(s);
		}
		spannablestringbuilder.setSpan(new ForegroundColorSpan(SkinResources.getColorProperty("dialog_header_text")), 0, s.length(), 33);
		((TextView)findViewById(R.id.dialog_title)).setText(spannablestringbuilder);
	}

	/**
	 * flag sets both back-button cancel and cancel on an outside touch.
	 */
	public BaseDialog(Context context, boolean flag)
	{
		this(context, flag, flag);
	}

	public BaseDialog(Context context, boolean flag, boolean flag1)
	{
		this(context, flag, flag1, R.style.Dialog);
	}

	/**
	 * i is the theme style, flag sets back-button cancel and flag1 sets cancel on an outside
	 * touch.
	 */
	public BaseDialog(Context context, boolean flag, boolean flag1, int i)
	{
		super(context, i);
		setCancelable(flag);
		setCanceledOnTouchOutside(flag1);
		// The inflater is used by addSeekBar and addTextInput.
		inflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
	}

	protected BaseDialog setTitleWithIcon(String s, int i)
	{
		return setupDialog(s, null, i);
	}

	/**
	 * The add methods insert into this container's first child, so the layout must place a
	 * ViewGroup there.
	 */
	public ViewGroup getBodyContainer()
	{
		return (ViewGroup)((ViewGroup)findViewById(R.id.dialog_view)).getChildAt(1);
	}

	public void setViewText(int i, String s)
	{
		((TextView)findViewById(i)).setText(s);
	}

	/**
	 * Walks the tree depth first. Every TextView subclass, such as Button, CheckBox or EditText,
	 * is colored too, and the walk does not descend into a TextView.
	 */
	protected void setTextColorRecursive(View view, int i)
	{
		if(view instanceof ViewGroup)
		{
			int j = ((ViewGroup)view).getChildCount();
			for(int k = 0; k < j; k++)
			{
				View view1 = ((ViewGroup)view).getChildAt(k);
				if(view1 instanceof TextView)
					((TextView)view1).setTextColor(i);
				else if(view1 instanceof ViewGroup)
					setTextColorRecursive(view1, i);
			}
		} else if(view instanceof TextView)
		{
			((TextView)view).setTextColor(i);
		}
	}

	/**
	 * Builds a radio group bound to the int setting s. Each id in ai is both the button id and its
	 * string resource. The button whose id equals the stored setting is checked, otherwise the
	 * first one. Because the listener is attached before any check, the initial check is also
	 * written back to the setting: with ids {a, b} and an unmatched stored value, a is saved. With
	 * an empty ai, nothing is added to the body, but the empty group is still returned.
	 */
	public RadioGroup addRadioGroup(String s, int... ai)
	{
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(-1, -2, 16F);
		layoutparams.bottomMargin = Dimens.itemSpacing;
		RadioGroup radiogroup = new RadioGroup(getContext());
		radiogroup.setLayoutParams(layoutparams);
		radiogroup.setOnCheckedChangeListener(new SettingChangeListener(this, s));
		if(ai.length > 0)
		{
			int i = SkinResources.getColorProperty("dialog_primary_text");
			int j = AppImpl.settings.getIntSetting(s);
			int k = ai.length;
			for(int l = 0; l < k; l++)
			{
				int j1 = ai[l];
				RadioButton radiobutton = new RadioButton(getContext());
				radiobutton.setId(j1);
				radiobutton.setText(AppStrings.getPlainString(j1));
				radiobutton.setTextColor(i);
				radiobutton.setButtonDrawable(SkinResources.getRadioBackground());
				radiobutton.setLayoutParams(layoutparams);
				// Gravity 16 is CENTER_VERTICAL.
				radiobutton.setGravity(16);
				radiobutton.setTextSize(0, Dimens.textSize);
				radiogroup.addView(radiobutton);
				if(j1 == j)
					radiogroup.check(j);
			}

			// getCheckedRadioButtonId returns -1 when no button matched the setting.
			if(radiogroup.getCheckedRadioButtonId() <= 0)
				radiogroup.check(ai[0]);
			((ViewGroup)getBodyContainer().getChildAt(0)).addView(radiogroup);
		}
		return radiogroup;
	}

	public BaseDialog setOkText(int i)
	{
		return setOkText(AppStrings.getPlainString(i));
	}

	protected BaseDialog setTitleResWithIcon(int i, int j)
	{
		return setTitleWithIcon(AppStrings.getPlainString(i), j);
	}

	/**
	 * i is the view id, j the maximum and k the starting progress; the listener is optional.
	 */
	public BaseDialog addSeekBar(int i, int j, int k, android.widget.SeekBar.OnSeekBarChangeListener onseekbarchangelistener)
	{
		android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(-1, -2, 16F);
		layoutparams.bottomMargin = Dimens.itemSpacing;
		SeekBar seekbar = (SeekBar)inflater.inflate(R.layout.seekbar, null);
		assert seekbar != null;
		seekbar.setId(i);
		seekbar.setLayoutParams(layoutparams);
		seekbar.setMax(j);
		seekbar.setProgress(k);
		// The handle and track drawables come from the current skin.
		seekbar.setThumb(SkinResources.loadDrawable(R.drawable.handle, false));
		seekbar.setProgressDrawable(SkinResources.loadDrawable(R.drawable.progress_bg, false));
		if(onseekbarchangelistener != null)
			seekbar.setOnSeekBarChangeListener(onseekbarchangelistener);
		((ViewGroup)getBodyContainer().getChildAt(0)).addView(seekbar);
		return this;
	}

	public BaseDialog addTextInput(int i, int j, String s, int k, int l)
	{
		return addTextInput(i, j, s, k, l, false);
	}

	/**
	 * i is both the view id and the hint string resource. The input type j is applied only when it
	 * is 0 or more. The selection k..l is applied only when both are 0 or more. s is set only when
	 * non-empty. With flag, this field becomes focusInput and the keyboard is requested 300 ms
	 * later.
	 */
	public BaseDialog addTextInput(int i, int j, String s, int k, int l, boolean flag)
	{
		android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(-1, -2, 16F);
		layoutparams.bottomMargin = Dimens.itemSpacing;
		MiEditText miedittext = (MiEditText)inflater.inflate(R.layout.text_input, null);
		assert miedittext != null;
		miedittext.setLayoutParams(layoutparams);
		miedittext.setId(i);
		if(j >= 0)
			miedittext.setInputType(j);
		if(!TextUtils.isEmpty(s))
			miedittext.setText(s);
		miedittext.setHint(AppStrings.getPlainString(i));
		if(k >= 0 && l >= 0)
			miedittext.setSelection(k, l);
		((ViewGroup)getBodyContainer().getChildAt(0)).addView(miedittext);
		if(flag)
		{
			focusInput = miedittext;
			miedittext.postDelayed(new ShowKeyboardTask2(this), 300L);
		}
		return this;
	}

	/**
	 * Shows text from resource i in the link color. The dialog is stored as the view's tag, so a
	 * listener can get the dialog from the clicked view.
	 */
	public BaseDialog addLink(int i, android.view.View.OnClickListener onclicklistener)
	{
		android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(-2, -2, 16F);
		layoutparams.bottomMargin = Dimens.itemSpacing;
		TextView textview = new TextView(getContext());
		textview.setId(i);
		textview.setTextColor(SkinResources.getColorProperty("text_link"));
		textview.setText(AppStrings.getPlainString(i));
		textview.setLayoutParams(layoutparams);
		textview.setGravity(16);
		textview.setTextSize(0, Dimens.textSize);
		textview.setTag(this);
		if(onclicklistener != null)
			textview.setOnClickListener(onclicklistener);
		((ViewGroup)getBodyContainer().getChildAt(0)).addView(textview);
		return this;
	}

	/**
	 * i is both the view id and the label string resource; flag is the initial checked state.
	 */
	public BaseDialog addCheckBox(int i, boolean flag, android.widget.CompoundButton.OnCheckedChangeListener oncheckedchangelistener)
	{
		android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(-1, -2, 16F);
		layoutparams.bottomMargin = Dimens.itemSpacing;
		CheckBox checkbox = new CheckBox(getContext());
		checkbox.setId(i);
		checkbox.setText(AppStrings.getPlainString(i));
		checkbox.setTextColor(SkinResources.getColorProperty("dialog_primary_text"));
		checkbox.setButtonDrawable(SkinResources.getCheckBackground());
		checkbox.setLayoutParams(layoutparams);
		checkbox.setGravity(16);
		checkbox.setTextSize(0, Dimens.textSize);
		checkbox.setChecked(flag);
		if(oncheckedchangelistener != null)
			checkbox.setOnCheckedChangeListener(oncheckedchangelistener);
		((ViewGroup)getBodyContainer().getChildAt(0)).addView(checkbox);
		return this;
	}

	/**
	 * i is both the view id and a format string resource; the values in as fill its arguments.
	 */
	public BaseDialog addMessage(int i, String... as)
	{
		android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(-1, -2, 16F);
		layoutparams.topMargin = Dimens.itemSpacing;
		layoutparams.bottomMargin = Dimens.messageSpacing;
		MiTextView mitextview = new MiTextView(getContext());
		mitextview.setId(i);
		// Message views get a top margin as well as a bottom one, which keeps them apart from the
		// previous view.
		mitextview.setText(AppStrings.getFormattedString(i, as));
		mitextview.setTextColor(SkinResources.getColorProperty("dialog_primary_text"));
		mitextview.setLayoutParams(layoutparams);
		mitextview.setGravity(16);
		mitextview.setTextSize(0, Dimens.textSize);
		((ViewGroup)getBodyContainer().getChildAt(0)).addView(mitextview);
		return this;
	}

	public BaseDialog setOkListener(android.view.View.OnClickListener onclicklistener)
	{
		okListener = onclicklistener;
		return this;
	}

	/**
	 * Requires setupDialog to have run; before that okButton is null.
	 */
	public BaseDialog setOkText(CharSequence charsequence)
	{
		okButton.setText(charsequence);
		return this;
	}

	/**
	 * Left-aligns the title (19 is CENTER_VERTICAL plus LEFT) and shows the item's thumbnail in
	 * the header icon. Call it after setupDialog, because updateIcon with 0 hides the icon and
	 * centers the title.
	 */
	protected void setTitleAndTimestamp(FileItem fileitem)
	{
		((TextView)findViewById(R.id.dialog_title)).setGravity(19);
		MiImageView miimageview = (MiImageView)findViewById(R.id.dialog_icon);
		miimageview.setVisibility(View.VISIBLE);
		FileIconCache.getInstance().loadThumbnail(miimageview, fileitem.getPath2(), fileitem.isDirectory(), fileitem.extension);
	}

	public BaseDialog setDismissOnOk(boolean flag)
	{
		dismissOnOk = flag;
		return this;
	}

	public BaseDialog setCancelText(int i)
	{
		return setCancelText(AppStrings.getPlainString(i));
	}

	public BaseDialog setCancelListener(android.view.View.OnClickListener onclicklistener)
	{
		cancelListener = onclicklistener;
		return this;
	}

	public BaseDialog setCancelText(CharSequence charsequence)
	{
		cancelButton.setText(charsequence);
		return this;
	}

	/**
	 * Hiding a button also updates the footer and separator through updateFooterVisibility.
	 */
	public BaseDialog setOkVisible(boolean flag)
	{
		okButton.setVisibility(flag ? View.VISIBLE : View.GONE);
		updateFooterVisibility();
		return this;
	}

	public void setViewTextRes(int i, int j)
	{
		((TextView)findViewById(i)).setText(AppStrings.getPlainString(j));
	}

	public BaseDialog addTextInputDefault(int i, int j)
	{
		return addTextInput(i, j, null, -1, -1, false);
	}

	/**
	 * Searches from the grandparent of view, so views in sibling subtrees of the parent are found
	 * as well. Returns null when no view has id i.
	 */
	public static View findSiblingView(View view, int i)
	{
		ViewParent viewparent = view.getParent();
		assert viewparent != null;
		View view1 = (View)viewparent.getParent();
		assert view1 != null;
		return view1.findViewById(i);
	}

	public BaseDialog setCancelVisible(boolean flag)
	{
		cancelButton.setVisibility(flag ? View.VISIBLE : View.GONE);
		updateFooterVisibility();
		return this;
	}

	public BaseDialog setBackDismissable(boolean flag)
	{
		setCancelable(flag);
		return this;
	}

	public BaseDialog setOutsideDismissable(boolean flag)
	{
		setCanceledOnTouchOutside(flag);
		return this;
	}

	/**
	 * Any click other than OK with an okListener goes to the else branch. That branch runs
	 * cancelListener only for the cancel button, then always dismisses. ArchiveDialog sends its
	 * non-OK clicks here.
	 */
	@Override
	public void onClick(View view)
	{
		// Hides the keyboard before any listener runs or the dialog closes.
		if(focusInput != null)
			PathUtils.setSoftInputForView(AppImpl.getCurrentActivity(), focusInput, false);
		if(view == okButton && okListener != null)
		{
			okListener.onClick(view);
			if(dismissOnOk)
				dismiss();
		} else
		{
			if(view == cancelButton && cancelListener != null)
				cancelListener.onClick(view);
			dismiss();
		}
	}

	/**
	 * 8 is View.GONE. The footer is hidden only when both buttons are gone, and the separator is
	 * hidden when either one is.
	 */
	private void updateFooterVisibility()
	{
		byte byte0;
		if(okButton.getVisibility() == 8 && cancelButton.getVisibility() == 8)
			findViewById(R.id.dialog_footer).setVisibility(View.GONE);
		else
			findViewById(R.id.dialog_footer).setVisibility(View.VISIBLE);
		if(okButton.getVisibility() == 8 || cancelButton.getVisibility() == 8)
			byte0 = 8;
		else
			byte0 = 0;
		findViewById(R.id.button_separator).setVisibility(byte0);
	}

	/**
	 * i is a drawable resource. 0 hides the icon and centers the title; gravity 17 is CENTER.
	 */
	private void updateIcon(int i)
	{
		MiImageView miimageview = (MiImageView)findViewById(R.id.dialog_icon);
		if(i != 0)
		{
			miimageview.setVisibility(View.VISIBLE);
			PathUtils.setBackground(miimageview, SkinResources.loadDrawable(i, false));
		} else
		{
			miimageview.setVisibility(View.GONE);
			((TextView)findViewById(R.id.dialog_title)).setGravity(17);
		}
	}

	@Override
	public boolean onKey(View view, int i, KeyEvent keyevent)
	{
		// Key code 4 is KEYCODE_BACK; it is handled like Cancel when the key comes from the cancel
		// button.
		if(i == 4)
		{
			if(view == cancelButton && cancelListener != null)
				cancelListener.onClick(view);
			dismiss();
		}
		// Returns true for every key, so no key event passes on to other handlers.
		return true;
	}

}
