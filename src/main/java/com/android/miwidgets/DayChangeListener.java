/*
 * Range listener for the day spinner: it stores the new value as the day, clamps it through the
 * picker, refreshes the spinners and then notifies listeners with true.
 */
package com.android.miwidgets;

class DayChangeListener implements OnRangeChangeListener {
    final MiDatePicker picker;

    DayChangeListener(MiDatePicker destination) {
        this.picker = destination;
    }

    @Override
    public void onRangeChange(MiNumberPicker picker, int val1, int val2) {
        this.picker.day = val2;
        this.picker.clampDay();
        this.picker.updateSpinners();
        this.picker.notifyDateChanged(true);
    }
}
