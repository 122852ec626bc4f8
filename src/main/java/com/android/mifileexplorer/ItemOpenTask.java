package com.android.mifileexplorer;

import com.android.mifileexplorer.dialog.ListItem;

final class ItemOpenTask implements Runnable {
    final BrowseController browser;
    final ListItem item;
    
    ItemOpenTask(BrowseController bc, ListItem li) {
        browser = bc;
        item = li;
    }
    
    @Override
    public void run() {
        // Items carrying extra 1 go through openListItem; all others take the default open path.
        if (item.getExtra(1) != null) {
            browser.openListItem(item);
        } else {
            browser.openListItemDefault(item);
        }
    }
}
