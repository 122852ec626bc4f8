/*
 * Writes a byte count into the shared open-file progress dialog. After DismissProgressRunnable has
 * cleared the dialog, it does nothing.
 */
package com.android.mifileexplorer;

final class ProgressUpdateRunnable implements Runnable {
	ProgressUpdateRunnable(long bytes) {
		this.progress = bytes;
	}

	@Override
	public void run() {
		if (IntentLauncher.dialog != null) {
			IntentLauncher.dialog.setLoadingSize(this.progress);
		}
	}

	final long progress;
}
