/*
 * UI-thread end step of ScanTask: dismisses the progress dialog held in extraState, if one is
 * there, and clears the field.
 */
package com.android.mifileexplorer;

class DismissDialogRunnable implements Runnable {
    final ScanTask task;

    DismissDialogRunnable(ScanTask scanTask) {
        this.task = scanTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.task.browser.extraState != null) {
            this.task.browser.extraState.dismiss();
            this.task.browser.extraState = null;
        }
    }
}
