/*
 * Navigates the browse controller to the activity's pendingPath, then clears it so a later run
 * cannot repeat that navigation.
 */
package com.android.mifileexplorer.activities;

class PendingActionRunnable implements Runnable {
	final BrowseActivity activity;

	PendingActionRunnable(final BrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.browseController.navigateTo(activity.pendingPath);
		activity.pendingPath = null;
	}
}
