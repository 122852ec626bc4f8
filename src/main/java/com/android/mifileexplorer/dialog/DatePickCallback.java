/*
 * Receives the picked date, stores it as the field's Long tag, and shows it in the dialog's
 * yyyy/MM/dd format, or the not-specified text when unset.
 */
package com.android.mifileexplorer.dialog;

import android.view.View;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.miwidgets.MiTextView;

class DatePickCallback implements DateSetListener
{
	final DateClickListener clickListener;
	final View dateView;
	
	DatePickCallback(DateClickListener clickListener, View view)
	{
		this.clickListener = clickListener;
		dateView = view;
	}

	@Override
	public void onDateChanged(DatePickerDialog dialog, long millis)
	{
		// Values at or below the threshold of 18,000,000 ms (five hours) collapse to 0, which the
		// field then shows as not specified.
		long time = millis > SearchDialog.dateTimeoutMillis ? millis : 0;
		dateView.setTag(time);
		((MiTextView) dateView).setText(time <= 0 ? AppStrings.getPlainString(R.string.not_specified) : clickListener.dialog.dateFormat.format(time));
		dialog.dismiss();
	}

}
