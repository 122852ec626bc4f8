/*
 * Callback notified with a single int page value.
 */
package com.android.miwidgets;

public interface PageChangeListener {
    void onPageChanged(int i);
}
