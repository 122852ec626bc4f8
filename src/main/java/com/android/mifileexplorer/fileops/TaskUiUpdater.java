/*
 * Waits for the operations service, then replays one task's state to OperationManager's listener.
 * The task is found by id. The listener receives three calls in order: task start, the source name
 * and path, then the task's totalSize and doneSize.
 */
package com.android.mifileexplorer.fileops;

import com.android.mifileexplorer.settings.PathUtils;

import java.util.Iterator;

class TaskUiUpdater implements Runnable {
    final OperationManager holder;

    final int taskId;

    TaskUiUpdater(OperationManager operationManager, int taskId) {
        this.holder = operationManager;
        this.taskId = taskId;
    }

    @Override
    public void run() {
        // Polls every 100 ms until holder.service is set; the loop does not end if the service
        // never connects.
        while (this.holder.service == null) {
            PathUtils.sleepMillis(100L);
        }
        Iterator it = this.holder.service.tasks.iterator();
        while (it.hasNext()) {
            OperationTask operationTask = (OperationTask) it.next();
            // Tasks are matched by id. If none matches, nothing is updated.
            if (operationTask.id == this.taskId) {
                // holder.listener is used without a null check here, so it must be set before a
                // matching task is found.
                this.holder.listener.onTaskStart(operationTask);
                this.holder.listener.onTaskError(operationTask, operationTask.sourceName, operationTask.sourcePath);
                // The third argument is fixed at 0.0f, and resultMessage is passed as it is stored
                // on the task.
                this.holder.listener.onProgress(operationTask.totalSize, operationTask.doneSize, 0.0f, operationTask.resultMessage);
                return;
            }
        }
    }
}
