/*
 * Reports transfer progress for one task to OperationManager. A stopped task ends the transfer by
 * throwing InterruptedException out of the callback before anything is reported.
 */
package com.android.mifileexplorer.fileops;

import com.android.progress.ProgressListener;

class TransferProgressCallback extends ProgressListener {
    final OperationManager holder;

    final OperationTask task;

    TransferProgressCallback(OperationManager operationManager, OperationTask operationTask) {
        this.holder = operationManager;
        this.task = operationTask;
    }

    @Override
    public void onProgress(long current, long total) {
        if (this.task.isStopped()) {
            throw sneakyThrow(new InterruptedException());
        }
        // reportProgress gets the current count and the task; the total argument is not passed on.
        this.holder.reportProgress(current, this.task);
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
