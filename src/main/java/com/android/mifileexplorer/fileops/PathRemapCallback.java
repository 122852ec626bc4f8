/*
 * Reports each entry of a tree operation under its new location. For every entry it counts it in
 * the task's size counter and checks for a stop. It then tells the listener both the old path and
 * the same relative path placed under newPath.
 */
package com.android.mifileexplorer.fileops;

import com.android.progress.ProgressListener;
import com.android.mifileexplorer.settings.PathUtils;

class PathRemapCallback extends ProgressListener {
    final OperationManager holder;

    final OperationTask task;

    final String basePath;

    final String newPath;

    PathRemapCallback(OperationManager operationManager, OperationTask operationTask, String basePath,
                      String newPath) {
        this.holder = operationManager;
        this.task = operationTask;
        this.basePath = basePath;
        this.newPath = newPath;
    }

    @Override
    public void onEntry(String path, boolean isDirectory) {
        OperationManager operationManager = this.holder;
        // Counting happens before the stop check, so the entry seen when the task is stopped is
        // still counted.
        operationManager.incrementCount(this.task.sizeCounter, isDirectory);
        if (this.task.isStopped()) {
            throw sneakyThrow(new InterruptedException());
        }
        // The extra 1 skips the separator after basePath. Example: basePath "/a/b" and path
        // "/a/b/c.txt" give "c.txt", which is joined onto newPath. A path no longer than basePath
        // throws StringIndexOutOfBoundsException.
        String substring = path.substring(this.basePath.length() + 1);
        if (this.holder.listener != null) {
            this.holder.listener.onTaskError(this.task, path, PathUtils.joinPath(this.newPath, substring));
        }
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
