/*
 * Starts an ACTION_VIEW activity for the given Uri, run on the UI thread.
 */
package com.android.mifileexplorer.activities;

import android.content.Intent;
import android.net.Uri;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.settings.PathUtils;

class ViewIntentRunnable implements Runnable {
	final UriOpenThread parent;
	final Uri uri;

	ViewIntentRunnable(final UriOpenThread parent, final Uri uri) {
		this.parent = parent;
		this.uri = uri;
	}

	@Override
	public void run() {
		try {
			final Intent i2 = new Intent(Intent.ACTION_VIEW);
			i2.setData(uri);
			// SINGLE_TOP with CLEAR_TOP reuses a matching activity already in the task and removes
			// those above it, rather than stacking a new copy.
			i2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			parent.activity.startActivity(i2);
		} catch (final Exception e) {
			// Failures such as no app handling the Uri (ActivityNotFoundException from
			// startActivity) are logged and shown as a failed toast.
			e.printStackTrace();
			PathUtils.showToast(Integer.valueOf(R.string.failed));
		}
	}
}
