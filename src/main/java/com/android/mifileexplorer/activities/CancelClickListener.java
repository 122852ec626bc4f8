package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.BrowseListView;

/**
 * Listener for Cancel button click
 */
class CancelClickListener implements View.OnClickListener {
	
	final BrowseActivity browseActivity;
	
	CancelClickListener(BrowseActivity browseActivity) {
		this.browseActivity = browseActivity;
	}


	@Override
	public void onClick(View v) {
	
		// The tab is refreshed through its own adapter, which must be an ItemListController, before the
		// cancel toast is shown.
		BrowseListView browseListView = browseActivity.getCurrentTab();
		ItemListController adapter = (ItemListController)browseListView.getAdapter();
		browseActivity.refreshTab(browseListView, adapter);
		PathUtils.showToast(browseActivity, R.string.canceled);
	}
}
