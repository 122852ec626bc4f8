/*
 * Calls handleOperation for the stored task index with the folder path read at run time and no
 * extra properties.
 */
package com.android.mifileexplorer;

import com.android.mifileexplorer.a.ItemListController;

final class ItemRefreshTask implements Runnable {
    final BrowseController browser;
    final int index;
    final ItemListController info;
    
    ItemRefreshTask(BrowseController bc, int i, ItemListController ilc) {
        browser = bc;
        index = i;
        info = ilc;
    }
    
    @Override
    public void run() {
        browser.handleOperation(index, info.getPath(), null);
    }
}
