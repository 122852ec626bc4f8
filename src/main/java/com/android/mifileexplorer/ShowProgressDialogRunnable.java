/*
 * Shows ScanTask's progress dialog on the UI thread and stores it in extraState, where
 * DismissDialogRunnable later finds it. Its pause button gets a CancelClickListener that stops the
 * scan.
 */
package com.android.mifileexplorer;

import com.android.mifileexplorer.dialog.OperationProgressDialog;

class ShowProgressDialogRunnable implements Runnable {
    final ScanTask task;

    ShowProgressDialogRunnable(ScanTask scanTask) {
        this.task = scanTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.task.browser.extraState = new OperationProgressDialog(this.task.browser.activity);
        this.task.browser.extraState.setPauseListener(new CancelClickListener(this));
        this.task.browser.extraState.show();
    }
}
