/*
 * Runnable that calls IntentLauncher.showOpenAsDialog with the activity, URI and real path
 * captured at construction.
 */
package com.android.mifileexplorer;

import android.app.Activity;
import android.net.Uri;

final class OpenFileRunnable implements Runnable {
	OpenFileRunnable(Activity activity, Uri uri, String path) {
		this.activity = activity;
		this.uri = uri;
		this.path = path;
	}

	@Override
	public void run() {
		IntentLauncher.showOpenAsDialog(this.activity, this.uri, this.path);
	}

	final Activity activity;
	final Uri uri;
	final String path;
}
