/*
 * Long-press handler for the draggable list. It vibrates briefly and passes the pressed row's
 * ListItem to addOrEditBookmark, then returns true so the press counts as consumed.
 */
package com.android.mifileexplorer;

import android.view.View;
import android.widget.AdapterView;

import com.android.miwidgets.MiDraggableListView;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.settings.PathUtils;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final BrowseController browser;
    final MiDraggableListView listView;

    ItemLongClickListener(BrowseController BrowseController, MiDraggableListView miDraggableListView) {
        this.browser = BrowseController;
        this.listView = miDraggableListView;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        ListItem listItem;
        PathUtils.vibrate2(15);
        // With an empty adapter no row is read and null is passed, the same value
        // DelayedClearRunnable passes to addOrEditBookmark.
        if (this.listView.getAdapter().getCount() > 0) {
            listItem = (ListItem) this.listView.getAdapter().getItem(i);
        } else {
            listItem = null;
        }
        this.browser.addOrEditBookmark(listItem);
        return true;
    }
}
