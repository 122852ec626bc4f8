/*
 * Carries one progress report from a background operation to the main thread, where it updates the
 * thread manager's progress dialog with total and done sizes, speed and message. The values are
 * stored at post time, so each runnable shows its own report. When no dialog exists, the report is
 * dropped.
 */
package com.android.mifileexplorer;

class ProgressUpdateRunnable2 implements Runnable {
	final BrowseUpdateListener listener;
	final long totalSize;
	final long doneSize;
	final float speed;
	final String message;

	ProgressUpdateRunnable2(BrowseUpdateListener browseUpdateListener, long totalSize, long doneSize, float speed, String message) {
		this.listener = browseUpdateListener;
		this.totalSize = totalSize;
		this.doneSize = doneSize;
		this.speed = speed;
		this.message = message;
	}

	@Override
	public void run() {
		if (this.listener.browseActivity.getThreadManager().getProgressDialog() != null) {
			this.listener.browseActivity.getThreadManager().getProgressDialog().update(this.totalSize, this.doneSize, this.speed, this.message);
		}
	}
}
