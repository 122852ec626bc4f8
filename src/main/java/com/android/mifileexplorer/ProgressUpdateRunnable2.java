package com.android.mifileexplorer;

class ProgressUpdateRunnable2 implements Runnable {
	final BrowseUpdateListener listener;
	final long entry;
	final long total;
	final float bufferSize;
	final String loadingSize;

	/**
	 * Parameters map to differently named fields: loadingSize goes to entry, fileSize to total,
	 * percent to bufferSize and path to loadingSize.
	 */
	ProgressUpdateRunnable2(BrowseUpdateListener browseUpdateListener, long loadingSize, long fileSize, float percent, String path) {
		this.listener = browseUpdateListener;
		this.entry = loadingSize;
		this.total = fileSize;
		this.bufferSize = percent;
		this.loadingSize = path;
	}

	@Override
	public void run() {
		if (this.listener.browseActivity.getThreadManager().getProgressDialog() != null) {
			this.listener.browseActivity.getThreadManager().getProgressDialog().update(this.entry, this.total, this.bufferSize, this.loadingSize);
		}
	}
}
