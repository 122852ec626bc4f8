package com.android.progress;

/**
 * Hears the progress of a copy, move, delete, compress or extract. Subclasses override what they
 * need; both methods do nothing by default.
 */
public abstract class ProgressListener {

	/**
	 * Bytes moved since the last call (a delta, not a running total) and the full size of the
	 * stream, or -1 when unknown.
	 */
	public void onProgress(long count, long total) {
	}

	/** An entry (file or folder) was reached, with its full path. */
	public void onEntry(String path, boolean isDirectory) {
	}
}
