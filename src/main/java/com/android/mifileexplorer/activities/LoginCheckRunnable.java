package com.android.mifileexplorer.activities;

import com.android.mifileexplorer.AppImpl;

/**
 * With no stored hash, it stores an empty string as the hash, marks the app unlocked and opens the path;
 * otherwise it closes the activity.
 */
class LoginCheckRunnable implements Runnable {
	final DelayedClickListener parent;

	LoginCheckRunnable(final DelayedClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		if (AppImpl.settings.getStartupPass() == null) {
			AppImpl.settings.setStartupPass("");
			AppImpl.unlocked = true;
			parent.activity.browseController.openFolderInTab(parent.itemView, parent.path);
		} else
			parent.activity.finish();
	}
}
