/*
 * Reports a finished file operation on the main thread: it shows the title and text as a message,
 * dismisses the progress dialog, refreshes the file tabs and then triggers the tab animation.
 * After a successful move, each tab is checked against each moved path. Tabs that match
 * PathUtils.isSameOrInside reload, at once if current and by a pending flag otherwise; tabs that
 * do not match only drop cached folders for that path. Any other outcome simply refreshes every
 * file tab.
 */
package com.android.mifileexplorer;

import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.android.mifileexplorer.a.FileListAdapter;
import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.fileops.OperationTask;
import com.android.mifileexplorer.fileops.OperationType;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.BrowseListView;

import java.util.List;

class OperationFinishedRunnable implements Runnable {
    final BrowseUpdateListener listener;
    final String title;
    final String text;
    final boolean success;
    final OperationType operationType;
    final List files;
    final OperationTask info;

    OperationFinishedRunnable(BrowseUpdateListener browseUpdateListener, String title, String text, boolean success, OperationType operationType, List files, OperationTask info) {
        this.listener = browseUpdateListener;
        this.title = title;
        this.text = text;
        this.success = success;
        this.operationType = operationType;
        this.files = files;
        this.info = info;
    }

    @Override
    public void run() {
        // An empty title shows only the text; otherwise the title and text are joined by a
        // newline.
        PathUtils.showMessage(AppImpl.appContext, (!TextUtils.isEmpty(this.title)?this.title + "\n":"") + this.text);
        if (this.listener.browseActivity.getThreadManager().getProgressDialog() != null) {
            this.listener.browseActivity.getThreadManager().getProgressDialog().dismiss();
        }
        BrowseListView currentTab = this.listener.browseActivity.getCurrentTab();
        int tabCount = this.listener.browseActivity.getPager().getChildCount();
        for (int i = 0; i < tabCount; i++) {
            BrowseListView browseListView = (BrowseListView) this.listener.browseActivity.getPager().getPageView(i);
            ItemListController itemListController = (ItemListController) browseListView.getAdapter();
            // Only FileListAdapter tabs are touched; other adapter kinds are left as they are.
            if (itemListController instanceof FileListAdapter) {
                if (this.success && this.operationType == OperationType.MOVE) {
                    for (String next : (List<String>)this.files) {
                        String tabPath = itemListController.getPath();
                        if (tabPath != null && PathUtils.isSameOrInside(tabPath, next)) {
                            // The visible tab reloads now. A background tab has its item updater
                            // cleared, its list redrawn and a pending-reload flag set.
                            if (currentTab.getId() == browseListView.getId()) {
                                this.listener.browseActivity.getBrowseController().reloadPath((String) null);
                            } else {
                                itemListController.clearItemUpdater();
                                ((BaseAdapter) itemListController).notifyDataSetChanged();
                                itemListController.setPendingReload(true);
                            }
                        } else {
                            // This runs once per non-matching path and tab, so the same path may
                            // be removed from the cache more than once.
                            this.listener.browseActivity.getBrowseController().removeCachedFolders(next);
                        }
                    }
                } else {
                    this.listener.browseActivity.getBrowseController().refreshAdapter(browseListView, true);
                }
            }
        }
        // Delete, rename and restore skip the tab animation. A failed move passes -1 instead of
        // the task's id.
        if (this.operationType != OperationType.DELETE && this.operationType != OperationType.RENAME && this.operationType != OperationType.RESTORE) {
            // The second argument is true for any failed operation of the animated kinds.
            this.listener.browseActivity.getBrowseController().setTabAnimated(this.operationType == OperationType.MOVE && !this.success?-1:this.info.id, !this.success);
        }
    }
}
