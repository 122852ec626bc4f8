/*
 * Lets the user pick a date between two limits and reports it through a DateSetListener. The
 * constructor makes l..l1 the picker's range and also starts it at l1. onDateChanged keeps the
 * full-date text in step as the picker moves. OK reports the picked year, month and day, and
 * either way the dialog then dismisses. The current millis survive a state save and restore, and a
 * static flag stops a second instance from showing.
 */
package com.android.mifileexplorer.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.miwidgets.DateChangeListener;
import com.android.miwidgets.MiDatePicker;
import com.android.miwidgets.MiTextView;

import java.text.DateFormat;
import java.util.Calendar;

public class DatePickerDialog extends BaseDialog
	implements android.view.View.OnClickListener, DateChangeListener {

	private final Calendar calendar;
	private final DateFormat dateFormat;
	private MiTextView fullDescription;
	private DateSetListener listener;
	private static boolean showing;
	private final MiDatePicker picker;

	public DatePickerDialog(Context context, long l, long l1, DateSetListener datesetlistener)
	{
		super(context, true);
		setContentView(R.layout.dialog_date_picker);
		setTitleResWithIcon(R.string.date_picker, 0);
		listener = datesetlistener;
		fullDescription = (MiTextView)findViewById(R.id.date_picker_full_descr);
		fullDescription.setTextColor(SkinResources.getColorProperty("dialog_primary_text"));
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(l1);
		// Style 0 is DateFormat.FULL.
		dateFormat = DateFormat.getDateInstance(0);
		updateDescription(l1);
		picker = (MiDatePicker)findViewById(R.id.datePicker);
		picker.init(l1, this);
		picker.setMinValue(l);
		picker.setMaxValue(l1);
		setOkText(R.string.select);
		setCancelText(R.string.clear);
	}

	private void updateDescription(long l)
	{
		calendar.setTimeInMillis(l);
		fullDescription.setText(dateFormat.format(calendar.getTime()));
	}

	@Override
	public void onDateChanged(MiDatePicker midatepicker, long l)
	{
		updateDescription(l);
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
		// any button other than OK reports the picker's minimum date
		long l = picker.getMinimumDate();
		if(view.getId() == R.id.ok)
		{
			picker.clearFocus();
			// Fields 1 and 2 are YEAR and MONTH. Only the date is replaced, so the time of day
			// comes from the last value passed to updateDescription.
			calendar.set(1, picker.getYear());
			calendar.set(2, picker.getMonth());
			calendar.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());
			l = calendar.getTimeInMillis();
		}
		if(listener != null)
			listener.onDateChanged(this, l);
		dismiss();
	}

	@Override
	public void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
		// Reads the key written by onSaveInstanceState and moves both the picker and the text to
		// that value.
		long l = bundle.getLong("millis");
		picker.init(l, this);
		updateDescription(l);
	}

	@Override
	public Bundle onSaveInstanceState()
	{
		Bundle bundle = super.onSaveInstanceState();
		bundle.putLong("millis", picker.getTimeInMillis());
		return bundle;
	}

	@Override
	public void show()
	{
		if(!showing)
		{
			showing = true;
			super.show();
		}
	}

}
