/*
 * Creates and shows the cleanup progress dialog on the handler thread and stores it in the owner's
 * shared field, where progress updates and dismissal find it. The worker thread it holds is the
 * one the cancel button interrupts.
 */
package com.android.mifileexplorer.thumbnail;

import com.android.mifileexplorer.dialog.OperationProgressDialog;

class CleanerProgressRunner implements Runnable {
    final CacheCleaner cleaner;
    final Thread worker;

    CleanerProgressRunner(final CacheCleaner cleaner, final Thread worker) {
        this.cleaner = cleaner;
        this.worker = worker;
    }

    @Override
    public void run() {
        this.cleaner.owner.dialog = new OperationProgressDialog(this.cleaner.activity);
        this.cleaner.owner.dialog.setPauseListener(new CancelClickListener(this));
        this.cleaner.owner.dialog.show();
    }
}
