/*
 * Receives the connect dialog's login, stores the user and password on the listener's bookmark,
 * saves the bookmark, then opens the folder in the listener's list view with a null path.
 */
package com.android.mifileexplorer.activities;

import com.android.auth.AuthResult;
import com.android.auth.ResultCallback;
import com.android.mifileexplorer.AppImpl;

class CredentialsCallback implements ResultCallback {
	final ConnectionCheckClickListener parent;

	CredentialsCallback(final ConnectionCheckClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onResult(final AuthResult info) {
		parent.settings.setCredentials(info.getUser(), info.getPassword());
		AppImpl.bookmarks.saveBookmark(parent.settings);
		parent.activity.browseController.openFolderInTab(parent.itemView, null);
	}
}
