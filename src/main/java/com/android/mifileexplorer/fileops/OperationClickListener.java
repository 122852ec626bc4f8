/*
 * Starts a new task for a fixed selection and operation type when the view is clicked. It does
 * this through OperationManager.addTask, always passing true as the last argument.
 */
package com.android.mifileexplorer.fileops;

import android.view.View;

import java.util.Set;

class OperationClickListener implements View.OnClickListener {
    final OperationManager holder;

    final Set selection;

    final OperationType operation;

    OperationClickListener(OperationManager operationManager, Set set, OperationType operationType) {
        this.holder = operationManager;
        this.selection = set;
        this.operation = operationType;
    }

    @Override
    public void onClick(View view) {
        this.holder.addTask(this.selection, this.operation, true);
    }
}
