/*
 * Main-thread follow-up to BrowseUpdateListener.onFileChanged for one tab. It redraws the tab's
 * list from its adapter, then updates the tab's item counts from the adapter's total counts, and
 * finally refreshes the tab's empty-state view.
 */
package com.android.mifileexplorer;

import android.widget.BaseAdapter;

import com.android.mifileexplorer.a.ItemListController;
import com.android.miwidgets.BrowseListView;

class RefreshAdapterRunnable implements Runnable {
	final BrowseUpdateListener listener;
	final ItemListController adapter;
	final BrowseListView listView;
	RefreshAdapterRunnable(BrowseUpdateListener browseUpdateListener, ItemListController itemListController, BrowseListView browseListView) {
		this.listener = browseUpdateListener;
		this.adapter = itemListController;
		this.listView = browseListView;
	}

	@Override
	public void run() {
		((BaseAdapter) this.adapter).notifyDataSetChanged();
		this.listener.browseActivity.getBrowseController().updateCounts(this.listView, this.adapter.getTotalCounts(), false);
		this.listener.browseActivity.updateEmptyState(this.listView);
	}
}
