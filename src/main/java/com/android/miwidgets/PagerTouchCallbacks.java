package com.android.miwidgets;

/**
 * Touch lifecycle hooks a pager host implements; LongPressRunnable calls onLongPress.
 */
public interface PagerTouchCallbacks {
    void onTouchStart();

    void onLongPress();

    boolean isDragActive();

    void onTouchCancel();
}
