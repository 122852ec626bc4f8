/*
 * Range listener for the month spinner. It stores the value minus one (spinner 1 becomes month 0),
 * clamps the day, refreshes the spinners and notifies listeners with false.
 */
package com.android.miwidgets;

class MonthChangeListener implements OnRangeChangeListener {
    final MiDatePicker picker;

    MonthChangeListener(MiDatePicker destination) {
        this.picker = destination;
    }

    @Override
    public void onRangeChange(MiNumberPicker picker, int val1, int val2) {
        this.picker.month = val2 - 1;
        this.picker.clampDay();
        this.picker.updateSpinners();
        this.picker.notifyDateChanged(false);
    }
}
