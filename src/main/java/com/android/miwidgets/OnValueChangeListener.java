/*
 * Callback given a number picker and a single int value.
 */
package com.android.miwidgets;

public interface OnValueChangeListener {
    void onValueChange(MiNumberPicker miNumberPicker, int i);
}
