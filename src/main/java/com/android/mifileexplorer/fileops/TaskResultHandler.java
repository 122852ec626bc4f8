/*
 * Applies a user's answer about a conflict to a task and lets it continue. The answer is a
 * two-value row holding a ConflictAction and a Boolean flag. Which task fields get them depends on
 * whether the file is a directory.
 */
package com.android.mifileexplorer.fileops;

import com.android.mifileexplorer.FileItem;

class TaskResultHandler implements ResultCallback {
    final OperationManager holder;

    final FileItem file;

    final OperationTask task;

    TaskResultHandler(OperationManager operationManager, FileItem fileItem, OperationTask operationTask) {
        this.holder = operationManager;
        this.file = fileItem;
        this.task = operationTask;
    }

    @Override
    public void onRow(Object[] values) {
        // values[0] must be a ConflictAction and values[1] a Boolean; other types throw
        // ClassCastException.
        ConflictAction conflictAction = (ConflictAction) values[0];
        boolean booleanValue = ((Boolean) values[1]).booleanValue();
        // Directory answers set defaultConflictAction and hasWarning; file answers set
        // conflictAction and hasError.
        if (this.file.isDirectory()) {
            this.task.hasWarning = booleanValue;
            this.task.defaultConflictAction = conflictAction;
        } else {
            this.task.hasError = booleanValue;
            this.task.conflictAction = conflictAction;
        }
        // Resumes only after the fields are written, so the task sees the answer when it
        // continues.
        this.task.resume();
    }
}
