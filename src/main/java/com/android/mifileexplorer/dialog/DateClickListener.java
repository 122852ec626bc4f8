/*
 * Opens a date picker for a search-dialog date field whose Long tag holds its epoch-millis value;
 * DatePickCallback sends the result back to the same view.
 */
package com.android.mifileexplorer.dialog;

import android.view.View;

class DateClickListener implements View.OnClickListener
{
	final SearchDialog dialog;
	
	DateClickListener(SearchDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view)
	{
		long tag = (Long) view.getTag();
		// A tag at or below the threshold, such as the initial 0, means unset, so the picker
		// starts at the current time.
		long currentMillis = tag <= SearchDialog.dateTimeoutMillis ? System.currentTimeMillis() : tag;
		DatePickerDialog datePicker = new DatePickerDialog(dialog.getContext(),
				SearchDialog.dateTimeoutMillis,
				currentMillis,
				new DatePickCallback(this, view));

		datePicker.show();
	}
}
