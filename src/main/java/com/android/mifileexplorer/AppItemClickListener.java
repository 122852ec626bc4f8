/*
 * Turns a row tap into a menu command: the ListItem at the tapped position in the captured list
 * supplies an id, and handleMenuItem receives it together with the list view that was captured.
 */
package com.android.mifileexplorer;

import android.view.View;
import android.widget.AdapterView;

import com.android.miwidgets.BrowseListView;
import com.android.mifileexplorer.dialog.ListItem;

import java.util.List;

class AppItemClickListener implements AdapterView.OnItemClickListener {
    final BrowseController browser;
    final BrowseListView dialog;
    final List items;

    AppItemClickListener(BrowseController BrowseController, BrowseListView browseListView, List list) {
        this.browser = BrowseController;
        this.dialog = browseListView;
        this.items = list;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // This is a direct lookup by position, so any shift between the list and the adapter's
        // rows picks the wrong item or throws.
        this.browser.handleMenuItem(this.dialog, ((ListItem) this.items.get(i)).getId());
    }
}
