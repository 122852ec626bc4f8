package com.android.miwidgets;

/**
 * Receives a single int scroll value: MiTextView passes its height before each draw.
 */
public interface ScrollCallback {
    void onPreDraw(int i);
}
