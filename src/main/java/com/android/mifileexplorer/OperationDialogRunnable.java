/*
 * Sets up the shared operation progress dialog for a started task on the main thread. It copies
 * the paused flag and operation type, and wires the OK, cancel and pause buttons to listeners that
 * keep this runnable to reach the task and the activity. A running task then gets the dialog
 * instead of its notification; for a stopped task the dialog is dismissed.
 */
package com.android.mifileexplorer;

import com.android.mifileexplorer.fileops.OperationTask;

class OperationDialogRunnable implements Runnable {
	final BrowseUpdateListener listener;
	/**
	 * Holds the task's paused flag, as read in BrowseUpdateListener.onTaskStart, and is passed to
	 * the dialog's setPaused.
	 */
	final boolean autoClose;
	final OperationTask operation;

	OperationDialogRunnable(BrowseUpdateListener operation, boolean closeDialog, OperationTask info) {
		this.listener = operation;
		this.autoClose = closeDialog;
		this.operation = info;
	}

	@Override
	public void run() {
		this.listener.browseActivity.getThreadManager().getProgressDialog().setPaused(this.autoClose);
		this.listener.browseActivity.getThreadManager().getProgressDialog().setOkListener(new RetryClickListener(this));
		this.listener.browseActivity.getThreadManager().getProgressDialog().setOperationType(this.operation.operation);
		this.listener.browseActivity.getThreadManager().getProgressDialog().setCancelListener(new RepeatClickListener(this));
		this.listener.browseActivity.getThreadManager().getProgressDialog().setPauseListener(new ApplyClickListener(this));
		// For a running task, the dialog replaces the notification. The notification is cleared
		// and cancelled using the task's id as its key.
		if (!this.operation.isStopped()) {
			this.operation.notification = null;
			AppImpl.cancelNotification(this.operation.id);
			this.listener.browseActivity.getThreadManager().getProgressDialog().show();
		} else {
			this.listener.browseActivity.getThreadManager().getProgressDialog().dismiss();
		}
	}
}
