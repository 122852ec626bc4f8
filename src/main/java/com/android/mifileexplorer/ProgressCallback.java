/*
 * Forwards each search request to the controller's searchFiles 300 ms later through
 * ProgressDelayedTask. The request is posted on the list view's handler, and the stored path is
 * added to it.
 */
package com.android.mifileexplorer;

import com.android.mifileexplorer.archive.MatchMode;
import com.android.mifileexplorer.dialog.SearchCallback;
import com.android.miwidgets.BrowseListView;

final class ProgressCallback implements SearchCallback {
    final BrowseController browser;
    final BrowseListView dialog;
    final String path;
    
    ProgressCallback(BrowseController bc, BrowseListView blv, String p) {
        browser = bc;
        dialog = blv;
        path = p;
    }
    
    @Override
    public void onSearch(String item, boolean hidden, MatchMode mode, long reserved, long category, long notHidden, long accessed) {
        // All seven arguments are passed to the task unchanged and in the order they arrived.
        dialog.handler.postDelayed(new ProgressDelayedTask(this, item, hidden, mode, reserved, category, notHidden, accessed), 0x12c);
    }
}
