/*
 * Receives the date, in milliseconds, that DatePickerDialog reports when it closes.
 */
package com.android.mifileexplorer.dialog;

public interface DateSetListener {
	void onDateChanged(DatePickerDialog datepickerdialog, long l);
}
