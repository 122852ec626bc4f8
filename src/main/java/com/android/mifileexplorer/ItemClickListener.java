/*
 * Opens the bookmark editor for the adapter item whose position is stored in the clicked view's
 * tag.
 */
package com.android.mifileexplorer;

import android.view.View;

import com.android.mifileexplorer.a.SimpleItemAdapter;
import com.android.mifileexplorer.dialog.ListItem;

final class ItemClickListener implements View.OnClickListener {
    final BrowseController browser;
    final SimpleItemAdapter adapter;
    
    ItemClickListener(BrowseController bc, SimpleItemAdapter sia) {
        browser = bc;
        adapter = sia;
    }
    
    @Override
    public void onClick(View view) {
        // The tag's text must parse as an int; for example, a tag of "3" selects item 3, and any
        // non-numeric tag makes parseInt throw.
        ListItem item = (ListItem) adapter.getItem(Integer.parseInt(view.getTag().toString()));
        browser.editBookmark(item);
    }
}
