/*
 * Sets the progress dialog's two labels on the main thread after a task error, showing both paths
 * through BrowseController.getDisplayPath. When no dialog exists, nothing happens.
 */
package com.android.mifileexplorer;

class UpdateStatusRunnable implements Runnable {
	final BrowseUpdateListener listener;
	final String  first;
	final String  second;

	UpdateStatusRunnable(BrowseUpdateListener browseUpdateListener, final String label1, final String label2) {
		this.listener = browseUpdateListener;
		this.first = label1;
		this.second = label2;
	}


	@Override
	public void run() {
		if (this.listener.browseActivity.getThreadManager().getProgressDialog() != null) {
			this.listener.browseActivity.getThreadManager().getProgressDialog().setLabels(BrowseController.getDisplayPath(this.first, false), BrowseController.getDisplayPath(this.second, false));
		}
	}
}
