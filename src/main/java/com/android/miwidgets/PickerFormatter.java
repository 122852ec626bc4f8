/*
 * Turns an int picker value into the string that is displayed.
 */
package com.android.miwidgets;

public interface PickerFormatter {
    String format(int i);
}
