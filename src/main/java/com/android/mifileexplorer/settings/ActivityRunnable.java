/*
 * Holds an activity, an object and an int so that PathUtils.showToastWithDuration can run later
 * with them, and skips the call if the activity is already finishing when run executes.
 */
package com.android.mifileexplorer.settings;

import android.app.Activity;

final class ActivityRunnable implements Runnable {
	final Activity activity;
	final Object packageName;
	final int apiValue;

	ActivityRunnable(Activity activity, Object packageName, int value) {
		this.activity = activity;
		this.packageName = packageName;
		this.apiValue = value;
	}

	@Override
	public void run() {
		if (!activity.isFinishing())
			PathUtils.showToastWithDuration(activity, packageName, apiValue);
	}
}
