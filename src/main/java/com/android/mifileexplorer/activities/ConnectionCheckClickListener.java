/*
 * Click handler for a remote bookmark. With no network it only shows a toast; otherwise it opens
 * the connect dialog for the bookmark's protocol and path, with a CredentialsCallback that saves
 * the entered login and reopens the folder.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.mifileexplorer.Bookmark;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.BrowseListView;

class ConnectionCheckClickListener implements View.OnClickListener {
	final BrowseActivity activity;
	final Bookmark settings;
	final BrowseListView itemView;
	final String path;

	ConnectionCheckClickListener(final BrowseActivity activity, final Bookmark settings, final BrowseListView itemView, final String path) {
		this.activity = activity;
		this.settings = settings;
		this.itemView = itemView;
		this.path = path;
	}

	@Override
	public void onClick(final View v) {
		// Offline clicks end here, so no dialog appears.
		if (!PathUtils.isNetworkConnected()) {
			PathUtils.showToast(Integer.valueOf(R.string.check_connection));
			return;
		}
		final CredentialsCallback listener = new CredentialsCallback(this);
		activity.showConnectDialog(settings.getProtocol(), path, listener);
	}
}
