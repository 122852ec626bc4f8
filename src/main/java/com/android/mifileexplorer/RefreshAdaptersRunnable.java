package com.android.mifileexplorer;

import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.fileops.LocationType;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.BrowseListView;

class RefreshAdaptersRunnable implements Runnable {
    final DeleteFolderRunnable parent;

    RefreshAdaptersRunnable(DeleteFolderRunnable deleteFolderRunnable) {
        this.parent = deleteFolderRunnable;
    }

    @Override
    public void run() {
        String prefix = PathUtils.toRemoteRoot(this.parent.adapter.getPath());
        int count = this.parent.owner.getPager().getChildCount();
        for (int i = 0; i < count; i++) {
            BrowseListView listView = (BrowseListView) this.parent.owner.getPager().getPageView(i);
            ItemListController adapter = (ItemListController) listView.getAdapter();
            // A prefix test matches the root and every folder below it; pages without an adapter
            // are skipped.
            if (adapter != null && adapter.getPath().startsWith(prefix)) {
                adapter.clearItemUpdater();
                this.parent.owner.refreshAdapter(listView, true);
                this.parent.owner.closeTabView(listView);
            }
        }
        Bookmark bookmark = AppImpl.bookmarks.findBookmark(prefix, LocationType.BOOKMARK);
        if (bookmark != null) {
            // The credentials are blanked with empty strings and saved, so the bookmark no longer
            // holds the old login.
            bookmark.setCredentials("", "");
            AppImpl.bookmarks.saveBookmark(bookmark);
        }
        PathUtils.showToast(this.parent.owner.activity, R.string.done);
    }
}
