/*
 * Handles each entry produced under basePath while a task runs. For every entry it counts it and
 * checks for a stop. It then looks the entry up again through FileSystemRegistry, reports it to
 * the listener under the task file's path, and sends it to the media scanner.
 */
package com.android.mifileexplorer.fileops;

import com.android.progress.ProgressListener;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.settings.PathUtils;

class ScanCallback extends ProgressListener {
    final OperationManager holder;

    final OperationTask task;

    final String basePath;

    final FileItem file;

    ScanCallback(OperationManager operationManager, OperationTask operationTask, String basePath,
                 FileItem fileItem) {
        this.holder = operationManager;
        this.task = operationTask;
        this.basePath = basePath;
        this.file = fileItem;
    }

    @Override
    public void onEntry(String path, boolean isDirectory) {
        OperationManager operationManager = this.holder;
        operationManager.incrementCount(this.task.sizeCounter, isDirectory);
        if (this.task.isStopped()) {
            throw sneakyThrow(new InterruptedException());
        }
        // Only basePath.length() is removed, so the leading separator stays. Example: basePath
        // "/a" and path "/a/b.txt" give "/b.txt", which is joined onto file.getPath2().
        String relativePath = path.substring(this.basePath.length());
        // Looks up a new FileItem for the path; item is used below without a null check.
        FileItem item = FileSystemRegistry.getRaw(path).findItem(path);
        if (this.holder.listener != null) {
            this.holder.listener.onTaskError(this.task, PathUtils.joinPath(this.file.getPath2(), relativePath), path);
            if (this.file.getPath2().equals(item.getParentPath())) {
            }
            this.holder.listener.onFileChanged(item);
        }
        // The media scanner is notified for every entry, whether or not a listener is set.
        MediaFileQuery.notifyMediaScanner(item, false);
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
