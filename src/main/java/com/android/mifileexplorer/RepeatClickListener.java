/*
 * Cancel button of the operation progress dialog: it cancels the owner's task and stays disabled
 * while OperationTask.cancel runs on this thread.
 */
package com.android.mifileexplorer;

import android.view.View;

class RepeatClickListener implements View.OnClickListener {
	RepeatClickListener(OperationDialogRunnable hideListener) {
		this.owner = hideListener;
	}

	@Override
	public void onClick(View v) {
		v.setEnabled(false);
		this.owner.operation.cancel();
		v.setEnabled(true);
	}

	final OperationDialogRunnable owner;
}
