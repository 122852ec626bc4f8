package com.android.mifileexplorer;

import com.android.mifileexplorer.archive.SearchListener;

/**
 * Per-item listener for FolderLoader that adds each item to the adapter and refreshes the list
 * while the adapter is idle.
 */
class ProgressCallback2 implements SearchListener {
    final FolderLoader parent;
    final boolean hideHidden;

    ProgressCallback2(FolderLoader loaderWorker, boolean hideHidden) {
        this.parent = loaderWorker;
        this.hideHidden = hideHidden;
    }

    @Override // com.android.mifileexplorer.archive.SearchListener
    public void onItemProcessed(FileItem item) {
        // Items that arrive after the worker is interrupted are dropped.
        if (!parent.worker.isInterrupted()) {
            parent.processFile(parent.adapter, item, hideHidden);
            // No refresh while the adapter waits for a reload, as it then ignores the items.
            if (!parent.adapter.isPendingReload()) {
                parent.postRefresh(parent.listView);
            }
        }
    }
}
