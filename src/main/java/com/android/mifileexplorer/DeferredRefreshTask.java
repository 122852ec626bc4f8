/*
 * When run, refills the owner's bookmark list into the list view held by the change listener.
 */
package com.android.mifileexplorer;

final class DeferredRefreshTask implements Runnable {
    final BookmarkChangeListener source;
    
    DeferredRefreshTask(BookmarkChangeListener src) {
        source = src;
    }
    
    @Override
    public void run() {
        source.owner.populateBookmarks(source.listView);
    }
}
