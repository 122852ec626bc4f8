package com.android.mifileexplorer;

import com.android.mifileexplorer.archive.SearchListener;

/**
 * Per-item listener for FolderLoader that adds each item to the adapter and refreshes the list
 * while the adapter is idle.
 */
class ProgressCallback2 implements SearchListener {
    final FolderLoader parent;
    final boolean remember;

    ProgressCallback2(FolderLoader loaderWorker, boolean z) {
        this.parent = loaderWorker;
        this.remember = z;
    }

    @Override // com.android.mifileexplorer.archive.SearchListener
    public void onItemProcessed(FileItem list) {
        // Items that arrive after the worker is interrupted are dropped.
        if (!parent.worker.isInterrupted()) {
            parent.processFile(parent.adapter, list, remember);
            // No refresh while the adapter waits for a reload, as it then ignores the items.
            if (!parent.adapter.isPendingReload()) {
                parent.postRefresh(parent.listView);
            }
        }
    }
}
