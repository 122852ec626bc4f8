package com.android.mifileexplorer;

import android.view.View;

import com.android.mifileexplorer.fileops.LocationType;

/**
 * Clears stored and in-memory history before opening the query.
 */
class HistoryClickListener implements View.OnClickListener {
	final BrowseController owner;
	final String query;

	HistoryClickListener(BrowseController owner, String query) {
		this.owner = owner;
		this.query = query;
	}

	@Override
	public void onClick(View view) {
		AppImpl.bookmarks.clearLocation(LocationType.HISTORY.ordinal());
		this.owner.history.clear();
		this.owner.tabManager.scheduleNavUpdate(this.owner.getCurrentView(), this.query);
	}
}
