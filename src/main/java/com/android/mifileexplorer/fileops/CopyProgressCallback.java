/*
 * Passes copy progress for one task to OperationManager.reportProgress. Before each report it
 * checks whether the task has been stopped and, if so, ends the copy by throwing
 * InterruptedException out of the callback.
 */
package com.android.mifileexplorer.fileops;

import com.android.progress.ProgressListener;

class CopyProgressCallback extends ProgressListener {
    final OperationManager holder;

    final OperationTask task;

    CopyProgressCallback(OperationManager operationManager, OperationTask operationTask) {
        this.holder = operationManager;
        this.task = operationTask;
    }

    @Override
    public void onProgress(long current, long total) {
        if (this.task.isStopped()) {
            throw sneakyThrow(new InterruptedException());
        }
        // Only the current count and the task are passed on; the total given to this callback is
        // dropped.
        this.holder.reportProgress(current, this.task);
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
