/*
 * Runnable that, when run, shows the operation-canceled string resource as a message on the given
 * activity.
 */
package com.android.mifileexplorer;

import android.app.Activity;

import com.android.mifileexplorer.settings.PathUtils;

final class ShowOperationCanceledRunnable implements Runnable {
	ShowOperationCanceledRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		PathUtils.showMessage(this.activity, Integer.valueOf(R.string.operation_canceled));
	}

	final Activity activity;
}
