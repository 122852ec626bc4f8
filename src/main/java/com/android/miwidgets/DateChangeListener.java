/*
 * Callback interface given the date picker and its new date as a long.
 */
package com.android.miwidgets;

public interface DateChangeListener {
    void onDateChanged(MiDatePicker miDatePicker, long j);
}
