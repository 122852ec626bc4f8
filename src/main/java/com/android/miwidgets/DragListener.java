package com.android.miwidgets;

import com.android.mifileexplorer.dialog.ListItem;

/**
 * MiDraggableListView's drag steps: the row picked up, the row under the finger, and each swap of
 * the dragged row with its neighbour (one step at a time, so a store can swap the same two).
 */
public interface DragListener {
    void onItemPicked(int index);

    void onItemDragged(ListItem targetItem, int targetIndex);

    void onItemMoved(ListItem existingItem, ListItem targetItem, int existingIndex, int targetIndex);
}
