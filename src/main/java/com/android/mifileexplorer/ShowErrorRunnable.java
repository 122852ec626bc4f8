/*
 * Shows an exception to the user on the activity, after PathUtils.formatErrorMessage has formatted
 * the exception's toString text.
 */
package com.android.mifileexplorer;

import android.app.Activity;

import com.android.mifileexplorer.settings.PathUtils;

final class ShowErrorRunnable implements Runnable {
	ShowErrorRunnable(Activity activity, Exception ex) {
		this.activity = activity;
		this.exception = ex;
	}

	@Override
	public void run() {
		PathUtils.showMessage(this.activity, PathUtils.formatErrorMessage(this.exception.toString()));
	}

	final Activity activity;
	final Exception exception;
}
