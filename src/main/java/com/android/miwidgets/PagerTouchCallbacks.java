package com.android.miwidgets;

/**
 * Gesture hooks a pager host implements: a fling past the first page, a pull-down at the top of the
 * list, a fling past the last page (true when handled) and a held pull-down (LongPressRunnable).
 */
public interface PagerTouchCallbacks {
    void onTouchStart();

    void onRefresh();

    boolean onHome();

    void onSecondaryGesture();
}
