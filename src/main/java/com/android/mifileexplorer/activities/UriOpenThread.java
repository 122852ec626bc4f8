/*
 * Background thread that reads the connection URL of a file system entry and parses it into a Uri.
 * It then posts a ViewIntentRunnable to the UI thread to open it; any failure is logged and shown
 * as a failed toast.
 */
package com.android.mifileexplorer.activities;

import android.net.Uri;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.archive.FileSystem;
import com.android.mifileexplorer.settings.PathUtils;

class UriOpenThread extends Thread {
	final BrowseActivity activity;
	final FileSystem entry;

	UriOpenThread(final BrowseActivity activity, final FileSystem entry) {
		super();
		this.activity = activity;
		this.entry = entry;
	}

	@Override
	public void run() {
		try {
			// Fetching and parsing the URL run on this thread; only starting the activity is moved
			// to the UI thread.
			final Uri uri = Uri.parse(entry.getConnectionInfo().getUrl());
			activity.runOnUiThread(new ViewIntentRunnable(this, uri));
		} catch (final Exception e) {
			e.printStackTrace();
			PathUtils.showToast(Integer.valueOf(R.string.failed));
		}
	}
}
