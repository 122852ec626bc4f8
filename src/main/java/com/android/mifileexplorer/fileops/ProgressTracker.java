/*
 * Reports byte progress for one file of a task. On the first call it also grows the task's
 * totalSize from the total reported by the transfer.
 */
package com.android.mifileexplorer.fileops;

import com.android.progress.ProgressListener;
import com.android.mifileexplorer.FileItem;

class ProgressTracker extends ProgressListener {
    final OperationManager holder;

    final OperationTask task;

    /**
     * Value of task.totalSize when this tracker was made; the comparison below uses it to spot the
     * first call.
     */
    final long startOffset;

    final FileItem file;

    ProgressTracker(OperationManager operationManager, OperationTask operationTask, long startOffset,
                    FileItem fileItem) {
        this.holder = operationManager;
        this.task = operationTask;
        this.startOffset = startOffset;
        this.file = fileItem;
    }

    @Override
    public void onProgress(long current, long total) {
        if (this.task.isStopped()) {
            throw sneakyThrow(new InterruptedException());
        }
        // Runs only while totalSize still equals startOffset. Example: startOffset 1000, total 500
        // and getModified() 100 make totalSize 1400, so later calls skip this. If total equals
        // getModified(), totalSize is left unchanged and the check passes again on the next call.
        if (this.task.totalSize == this.startOffset) {
            this.task.totalSize += total - this.file.getModified();
        }
        this.holder.reportProgress(current, this.task);
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
