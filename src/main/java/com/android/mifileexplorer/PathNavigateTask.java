/*
 * When run, asks the controller to reload the listing for the stored path.
 */
package com.android.mifileexplorer;

final class PathNavigateTask implements Runnable {
    final BrowseController browser;
    final String path;
    
    PathNavigateTask(BrowseController bc, String p) {
        browser = bc;
        path = p;
    }
    
    @Override
    public void run() {
        browser.reloadPath(path);
    }
}
