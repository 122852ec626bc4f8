/*
 * Receives a file task's events: start, progress as total and done sizes with speed and message,
 * per-file errors, completion with success, operation type and error list, file change or removal
 * notices, and a per-pair operation hook answering through ResultCallback.
 */
package com.android.mifileexplorer.fileops;

import com.android.mifileexplorer.FileItem;

import java.util.List;

public interface TaskListener {
    public void onTaskStart(OperationTask task);
    public void onProgress(long totalSize, long doneSize, float speed, String message);
    public void onTaskError(OperationTask task, String fileName, String msg);
    public void onTaskFinished(OperationTask task, boolean success, String fileName, String tmpPath,
            OperationType opType, List errors);
    public void onFileChanged(FileItem info);
    public void onFileRemoved(FileItem info);
    public void onOperation(FileItem src, FileItem dst, OperationType opType, ResultCallback callback);
}
