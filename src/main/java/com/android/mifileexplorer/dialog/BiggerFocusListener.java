/*
 * Puts "0" back into the minimum-size field when it loses focus while empty, so a number is left
 * behind once the user moves on.
 */
package com.android.mifileexplorer.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.android.miwidgets.MiEditText;

class BiggerFocusListener implements View.OnFocusChangeListener
{
	final SearchDialog dialog;
	
	BiggerFocusListener(SearchDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
		Editable text = ((MiEditText) view).getText();
		assert text != null;
		// This acts only on focus loss, so the field can still be cleared while typing.
		if (!hasFocus && TextUtils.isEmpty(text))
			((MiEditText) view).setText("0");
	}
}
