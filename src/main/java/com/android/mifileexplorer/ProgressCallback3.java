/*
 * Progress listener for the open-file transfer. It adds each reported count to a running total,
 * shows that total through IntentLauncher.showToast, and aborts when IntentLauncher.cancelled is
 * set.
 */
package com.android.mifileexplorer;

import android.app.Activity;

import com.android.progress.ProgressListener;

final class ProgressCallback3 extends ProgressListener {
	long bytesTransferred = 0;

	ProgressCallback3(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgress(long count, long total) {
		if (IntentLauncher.cancelled) {
			// The helper throws before returning, so the returned value only lets this line be
			// written as a throw statement.
			throw sneakyThrow(new InterruptedException());
		}
		// Each count is treated as a delta, so reports of 4096 and 4096 give a total of 8192.
		this.bytesTransferred += count;
		IntentLauncher.showToast(this.activity, this.bytesTransferred);
	}

	// Throws a checked exception from a method that does not declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	final Activity activity;
}
