/*
 * Stops a running operation when its task has been stopped. Each progress call checks the task and
 * throws InterruptedException, and no progress is ever passed on to OperationManager.
 */
package com.android.mifileexplorer.fileops;

import com.android.progress.ProgressListener;

class CancelCheckCallback extends ProgressListener {
    final OperationManager holder;

    final OperationTask task;

    CancelCheckCallback(OperationManager operationManager, OperationTask operationTask) {
        this.holder = operationManager;
        this.task = operationTask;
    }

    @Override
    public void onProgress(long current, long total) {
        if (this.task.isStopped()) {
            // sneakyThrow lets the checked InterruptedException leave onProgress, which does not
            // declare it, and the outer throw ends the branch for the compiler.
            throw sneakyThrow(new InterruptedException());
        }
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
