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
        // Extra 0 holds the full path of every drawer item (extra 1 only the bare URI), so it is
        // opened as DrawerOpenRunnable does.
        browser.openPath((String) item.getExtra(0));
    }
}
