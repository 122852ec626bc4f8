/*
 * Creates the shared open-file progress dialog on the owning task's activity, stores it in
 * IntentLauncher.dialog, wires its cancel button to CancelClickListener2 and shows it.
 */
package com.android.mifileexplorer;

import com.android.mifileexplorer.dialog.OperationProgressDialog;

class ProgressDialogShower implements Runnable {
	ProgressDialogShower(OpenFileTask task) {
		this.owner = task;
	}

	@Override
	public void run() {
		IntentLauncher.dialog = new OperationProgressDialog(this.owner.activity);
		IntentLauncher.dialog.setCancelListener(new CancelClickListener2(this));
		IntentLauncher.dialog.show();
	}

	final OpenFileTask owner;
}
