package com.android.miwidgets;

/**
 * Receives a single int scroll value.
 */
public interface ScrollCallback {
    void onScroll(int i);
}
