/*
 * Adds the current selection to a task chosen from a list. A click at some position hands the
 * whole selection set to the OperationTask at that index, then OperationManager shows the toast
 * for the operation type.
 */
package com.android.mifileexplorer.fileops;

import android.view.View;

import com.android.mifileexplorer.dialog.ItemClickCallback;

import java.util.List;
import java.util.Set;

class ItemSelectionListener implements ItemClickCallback {
    final OperationManager holder;

    final List items;

    final Set selection;

    final OperationType operation;

    ItemSelectionListener(OperationManager operationManager, List list, Set set,
                          OperationType operationType) {
        this.holder = operationManager;
        this.items = list;
        this.selection = set;
        this.operation = operationType;
    }

    /**
     * position indexes items directly, so items must hold only OperationTask objects in display
     * order; any other element fails the cast.
     */
    @Override
    public void onItemClick(View view, int position) {
        ((OperationTask) this.items.get(position)).addItems(this.selection);
        this.holder.showAddedToast(this.operation);
    }
}
