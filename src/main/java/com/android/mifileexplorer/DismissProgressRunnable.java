/*
 * Closes the shared open-file progress dialog if one is showing and clears IntentLauncher.dialog,
 * so a later ProgressUpdateRunnable finds null and does nothing.
 */
package com.android.mifileexplorer;

class DismissProgressRunnable implements Runnable {
	DismissProgressRunnable(OpenFileTask task) {
		this.owner = task;
	}

	@Override
	public void run() {
		if (IntentLauncher.dialog != null) {
			IntentLauncher.dialog.dismiss();
			IntentLauncher.dialog = null;
		}
	}

	final OpenFileTask owner;
}
