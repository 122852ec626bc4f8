/*
 * Waits until the operations service is connected. It then finds the task with the given id and
 * passes OperationManager.notifyReplaced the items found now at the source path and the target
 * path. It ends after the first matching task.
 */
package com.android.mifileexplorer.fileops;

import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.settings.PathUtils;

import java.util.Iterator;

class TaskStarter implements Runnable {
    final OperationManager holder;

    final int taskId;

    final String sourcePath;

    final String targetPath;

    TaskStarter(OperationManager operationManager, int taskId, String sourcePath, String targetPath) {
        this.holder = operationManager;
        this.taskId = taskId;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    @Override
    public void run() {
        // Polls every 100 ms on the thread running this Runnable until ServiceConnector sets
        // holder.service; without a connection the loop does not end.
        while (this.holder.service == null) {
            PathUtils.sleepMillis(100L);
        }
        Iterator it = this.holder.service.tasks.iterator();
        while (it.hasNext()) {
            OperationTask operationTask = (OperationTask) it.next();
            // Tasks are matched by id. If none matches, no replace notice is sent.
            if (operationTask.id == this.taskId) {
                OperationManager operationManager = this.holder;
                // Both items are looked up at run time, so they reflect the file system when the
                // task is found, not when this starter was created.
                FileItem item = FileSystemRegistry.getRaw(this.sourcePath).findItem(this.sourcePath);
                FileItem item2 = FileSystemRegistry.getRaw(this.targetPath).findItem(this.targetPath);
                operationManager.notifyReplaced(item, item2, operationTask);
                return;
            }
        }
    }
}
