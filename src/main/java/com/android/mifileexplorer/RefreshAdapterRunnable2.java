package com.android.mifileexplorer;

import android.widget.BaseAdapter;

import com.android.mifileexplorer.a.ItemListController;
import com.android.miwidgets.BrowseListView;

/**
 * Main-thread follow-up to BrowseUpdateListener.onFileRemoved for one tab. It redraws the tab's
 * list after the file was unchecked, then updates the tab's item counts from the adapter's total
 * counts, and finally refreshes the tab's empty-state view.
 */
class RefreshAdapterRunnable2 implements Runnable {
    final BrowseUpdateListener listener;
    final ItemListController adapter;
    final BrowseListView view;

    RefreshAdapterRunnable2(BrowseUpdateListener browseUpdateListener, ItemListController itemListController, BrowseListView browseListView) {
        this.listener = browseUpdateListener;
        this.adapter = itemListController;
        this.view = browseListView;
    }

    @Override
    public void run() {
        ((BaseAdapter) this.adapter).notifyDataSetChanged();
        this.listener.browseActivity.getBrowseController().updateCounts(this.view, this.adapter.getTotalCounts(), false);
        this.listener.browseActivity.updateEmptyState(this.view);
    }
}
