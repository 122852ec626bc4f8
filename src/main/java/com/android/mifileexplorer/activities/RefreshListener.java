/*
 * On every pager page change, calls navigateTo(null) on the browse controller; the page offset is
 * not used.
 */
package com.android.mifileexplorer.activities;

import com.android.miwidgets.PageChangeListener;

class RefreshListener implements PageChangeListener {
	final BrowseActivity activity;

	RefreshListener(final BrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageChanged(final int offset) {
		activity.browseController.navigateTo(null);
	}
}
