/*
 * Resume button for the operation progress dialog: it unpauses the owner's task in the thread
 * manager by the task id, then copies the task's paused flag back into the dialog.
 */
package com.android.mifileexplorer;

import android.view.View;

class ApplyClickListener implements View.OnClickListener {
	ApplyClickListener(OperationDialogRunnable pauseListener) {
		this.owner = pauseListener;
	}

	@Override
	public void onClick(View v) {
		v.setEnabled(false);
		this.owner.listener.browseActivity.getThreadManager().setPaused(this.owner.operation.id, false);
		this.owner.listener.browseActivity.getThreadManager().getProgressDialog().setPaused(this.owner.operation.paused);
		v.setEnabled(true);
	}

	final OperationDialogRunnable owner;
}
