/*
 * Relays each archive callback as a ProgressEventTask, posted 300 ms later on the current view's
 * handler. That task starts the operation for the stored index and path.
 */
package com.android.mifileexplorer;

import com.android.mifileexplorer.dialog.ArchiveCallback;

final class ProgressEventListener implements ArchiveCallback {
    final BrowseController browser;
    final int index;
    final String path;
    
    ProgressEventListener(BrowseController bc, int i, String p) {
        browser = bc;
        index = i;
        path = p;
    }
    
    @Override
    public void onArchive(String item, int size, long modifiedTime, String currentPath) {
        browser.getCurrentView().handler.postDelayed(new ProgressEventTask(this, currentPath, item, size, modifiedTime), 0x12c);
    }
}
