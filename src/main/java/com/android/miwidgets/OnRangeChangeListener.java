/*
 * Callback given the number picker and two ints when its value changes; the date listeners take
 * the second int as the new value.
 */
package com.android.miwidgets;

public interface OnRangeChangeListener {
    void onRangeChange(MiNumberPicker miNumberPicker, int i, int i2);
}
