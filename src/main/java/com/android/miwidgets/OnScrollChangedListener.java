/*
 * Callback with four scroll ints; MiScrollView passes new x, new y, old x, old y.
 */
package com.android.miwidgets;

public interface OnScrollChangedListener {
    void onScrollChanged(int i, int i2, int i3, int i4);
}
