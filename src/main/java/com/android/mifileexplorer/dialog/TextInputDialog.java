/*
 * Single-line text prompt dialog with an optional message, initial text and selection, and an
 * optional validator that gates the ok button. The constructor builds the views and posts
 * ShowKeyboardTask after 300 ms. setFilters and updateIcon return the dialog, so calls can be
 * chained before show. onClick keeps the dialog on ok when the text is empty or the validator
 * rejects it, and otherwise defers to BaseDialog, while a static flag stops a second instance from
 * showing.
 */
package com.android.mifileexplorer.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.Dimens;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;

public class TextInputDialog extends BaseDialog implements View.OnClickListener
{
	/**
	 * Static, so it covers every TextInputDialog; dismiss clears it.
	 */
	private static boolean showing;
	
	/**
	 * Package-visible so ShowKeyboardTask can open the keyboard for it.
	 */
	EditText inputView;
	private TextInputValidator validator;
	private boolean busy = false;
	
	/**
	 * Shared filter that callers can pass to setFilters to block characters not allowed in file
	 * names.
	 */
	public static InputFilter invalidCharFilter = new FileNameFilter();

	public TextInputDialog(Context context, String title,  String message, String initial, String hint, TextInputValidator validator, int initSelStart, int initSelEnd)
    {
		super(context, true, false);
		
		setContentView(R.layout.dialog_text_input);
		setTitleWithIcon(title, 0);

		int outColor = SkinResources.getColorProperty("dialog_secondary_text");
		TextView textView = (TextView) findViewById(R.id.txt_msg);
		if (!TextUtils.isEmpty(message)) 
		{
			// Text from the first newline to the end is drawn smaller and in the secondary color;
			// for "Rename\nfile.txt" the spans cover indexes 6 to 15.
			int idx = message.indexOf("\n");
	        if (idx >= 0) 
	        {
	        	SpannableStringBuilder ssb = new SpannableStringBuilder(message);
	        	ssb.setSpan(new ForegroundColorSpan(outColor), idx, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        	ssb.setSpan(new AbsoluteSizeSpan(Dimens.pixelSizeI), idx, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        	textView.setText(ssb);
	        } 
	        else 
	        	textView.setText(message);
		}
		
		this.validator = validator;
		inputView = (EditText) findViewById(R.id.input_text);
		inputView.requestFocus();
		inputView.setHint(hint);
		inputView.setText(initial);
		// A selection is applied only when both ends are non-negative, so callers pass a negative
		// value to skip it.
		if (initSelStart >= 0 && initSelEnd >= 0)
			inputView.setSelection(initSelStart, initSelEnd);
		
		// show the software keyboard after a short delay
		inputView.postDelayed(new ShowKeyboardTask(this), 300);
    }

	public TextInputDialog setFilters(InputFilter[] filters)
	{
		// Replaces any filters already on the field rather than adding to them.
		inputView.setFilters(filters);
		return this;
	}
	
	public TextInputDialog updateIcon(int inputType)
	{
		inputView.setInputType(inputType);
		return this;
	}

	@Override
	public void dismiss()
	{
		showing = false;
		super.dismiss();
	}
	
	@Override
    public void onClick(View view)
    {
		PathUtils.setSoftInputForView(AppImpl.getCurrentActivity(), inputView, false);
		
		// busy blocks repeated ok taps while the text is checked; every early return resets it, so
		// the user can edit and retry.
		if (view.getId() == R.id.ok && !busy)
		{
			busy = true;
			
			CharSequence text = inputView.getText();
			assert text != null;
			if (text.length() <= 0) {
				busy = false;
				return;
			}
			if (validator != null && !validator.validate(view, text.toString())) {
				busy = false;
				return;				
			}
		}
		
        // Reached for an accepted ok and for every other button.
        super.onClick(view);
    }

	@Override
	public void show()
	{
		if (!showing)
		{
			showing = true;
			super.show();
		}
	}
}
