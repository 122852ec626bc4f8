/*
 * Runnable that calls IntentLauncher.launchFile with the activity, intent, file item, flag, URI
 * and path captured at construction. The constructor's cloud argument is stored as replace and
 * passed unchanged as launchFile's fourth argument.
 */
package com.android.mifileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

final class StartOperationRunnable implements Runnable {
	StartOperationRunnable(Activity activity, Intent intent, FileItem fileItem, boolean cloud, Uri uri, String path) {
		this.activity = activity;
		this.intent = intent;
		this.fileItem = fileItem;
		this.replace = cloud;
		this.uri = uri;
		this.path = path;
	}

	@Override
	public void run() {
		IntentLauncher.launchFile(this.activity, this.intent, this.fileItem, this.replace, this.uri, this.path);
	}

	final Activity activity;
	final Intent intent;
	final FileItem fileItem;
	final boolean replace;
	final Uri uri;
	final String path;
}
