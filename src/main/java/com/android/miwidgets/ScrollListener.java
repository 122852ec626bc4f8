/*
 * Forwards each scroll of a MiListView to its fastScroller, when one is set, with the first
 * visible position and the visible and total item counts.
 */
package com.android.miwidgets;

import android.widget.AbsListView;

/**
 * Hands the list's scroll positions to its fast scroller.
 */
class ScrollListener implements AbsListView.OnScrollListener {
    final MiListView list;

    ScrollListener(MiListView list) {
        this.list = list;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.list.fastScroller != null) {
            this.list.fastScroller.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Changes of scroll state are ignored.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
