package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.miwidgets.BrowseListView;

/**
 * Updates the empty state and disables the clicked view at once; the login check runs 10 ms later
 * on the list's handler.
 */
class DelayedClickListener implements View.OnClickListener {
	final BrowseActivity activity;
	final BrowseListView itemView;
	final String path;

	DelayedClickListener(final BrowseActivity activity, final BrowseListView itemView, final String path) {
		super();
		this.activity = activity;
		this.itemView = itemView;
		this.path = path;
	}

	@Override
	public void onClick(final View v) {
		activity.updateEmptyState(itemView);
		v.setEnabled(false);
		itemView.handler.postDelayed(new LoginCheckRunnable(this), 10);
	}
}
