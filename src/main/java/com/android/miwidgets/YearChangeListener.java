/*
 * Range listener for the year spinner. It stores the new year and refreshes the spinners, without
 * clamping the day or notifying listeners.
 */
package com.android.miwidgets;

class YearChangeListener implements OnRangeChangeListener {
    final MiDatePicker picker;

    YearChangeListener(MiDatePicker destination) {
        this.picker = destination;
    }

    @Override
    public void onRangeChange(MiNumberPicker picker, int val1, int val2) {
        this.picker.year = val2;
        this.picker.updateSpinners();
    }
}
