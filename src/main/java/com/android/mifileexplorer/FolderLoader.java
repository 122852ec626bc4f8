package com.android.mifileexplorer;

import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;

import com.android.util.CancellableTask;
import com.android.util.UriUtils;
import com.android.exceptions.AccessDeniedException;
import com.android.mifileexplorer.activities.BrowseActivity;
import com.android.mifileexplorer.a.FileListAdapter2;
import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.fileops.LocationType;
import com.android.mifileexplorer.fileops.MediaCategory;
import com.android.mifileexplorer.fileops.MediaFileQuery;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.archive.MatchMode;
import com.android.mifileexplorer.archive.SearchKey;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.mifileexplorer.settings.SortOrder;
import com.android.miwidgets.BrowseListView;

import java.util.List;

import lombok.SneakyThrows;

public class FolderLoader implements Runnable {
    Cursor cursor;
    final ItemListController adapter;
    /**
     * Task running this loader; run sets it first, and processFile depends on it being set.
     */
    CancellableTask worker;
    final String path;
    BrowseActivity activity;
    final BrowseListView listView;
    LoadResult state;
    final String query;
    /**
     * Counts of accepted items: x holds files and y holds folders.
     */
    final Point itemCounts;

    public FolderLoader(BrowseActivity browseActivity, BrowseListView listView, String searchQuery) {
        this.itemCounts = new Point(0, 0);
        this.activity = browseActivity;
        this.listView = listView;
        this.adapter = (ItemListController) listView.getAdapter();
        // The path and adapter are fixed at construction, so a loader keeps loading the folder the
        // view showed when the loader was created.
        this.path = this.adapter.getPath();
        this.query = searchQuery;
    }

    @SneakyThrows
    final void processFile(ItemListController adapter, FileItem item, boolean hideHidden) {
        // The interruption is rethrown as InterruptedException without a throws clause and reaches
        // run's catch block.
        if (this.worker.isInterrupted()) {
            throw new InterruptedException();
        } else if (this.activity.filterItem(adapter, item, hideHidden)) {
            adapter.onItemChecked(item, false);
            if (item.isDirectory()) {
                int i = this.itemCounts.y;
                this.itemCounts.y = i + 1;
            } else {
                int i2 = this.itemCounts.x;
                this.itemCounts.x = i2 + 1;
            }
        }
    }

    private void postLoadResult(BrowseListView listView) {
        ItemListController adapter = (ItemListController) listView.getAdapter();
        boolean isSearch = PathUtils.isTextOrSpecial(this.path);
        // Dropping every pending message first stops a stale result from an earlier load from
        // arriving after this one.
        listView.handler.removeCallbacksAndMessages(null);
        listView.handler.post(new ListUpdater(this, listView, adapter, isSearch));
    }

    private void postError(BrowseListView listView, Exception e) {
        ItemListController adapter = (ItemListController) listView.getAdapter();
        listView.handler.removeCallbacksAndMessages(null);
        listView.handler.post(new ConnectionErrorRunnable(this, adapter, listView, e));
    }

    final void postRefresh(BrowseListView listView) {
        ItemListController adapter = (ItemListController) listView.getAdapter();
        listView.handler.removeCallbacksAndMessages(null);
        listView.handler.postDelayed(new AdapterRefresher(this, adapter, listView), 50);
    }

    @Override
    public void run() {
        // Captured first, so every interruption check below sees this task.
        this.worker = CancellableTask.currentTask();
        try {
            // Loading goes ahead only when the app is unlocked or the startup password is set but
            // empty. Otherwise an AccessDeniedException carrying the query passes through the
            // catch block and is posted as an error.
            if (AppImpl.unlocked || (AppImpl.settings.getStartupPass() != null && AppImpl.settings.getStartupPass().length() == 0)) {
                this.state = this.activity.getBrowseController().getFolderState(this.listView);
                Uri uri = UriUtils.toUri(this.path);
                this.adapter.setListInfo((SortOrder) AppImpl.bookmarks.getEntry(this.path, LocationType.SORT));
                // Hidden-file filtering is on only when the stored entry equals Boolean true.
                boolean hideHidden = AppImpl.bookmarks.getEntry(this.path, LocationType.HIDDEN).equals(true);
                if (this.adapter instanceof FileListAdapter2) {
                    MediaCategory category = MediaFileQuery.categoryOf(uri);
                    this.adapter.setItemUpdater(category);
                    // A cursor kept in the folder state is reused, and a new query runs only when
                    // there is none.
                    this.cursor = this.state.cursor != null ? this.state.cursor : this.activity.getBrowseController().getNavigator().query(category, this.adapter.getListInfo(), this.adapter.getSearchQuery(), AppImpl.settings.getSearchAlign(), 0, 0, 0, 0, uri.toString(), uri.getQueryParameter(SearchKey.TEXT.toString()));
                    // The cursor's whole row count goes either to folders or to files, depending
                    // on foldersOnly.
                    if (this.cursor == null) {
                        this.itemCounts.y = 0;
                        this.itemCounts.x = 0;
                    } else if (((FileListAdapter2) this.adapter).foldersOnly) {
                        this.itemCounts.y = this.cursor.getCount();
                    } else {
                        this.itemCounts.x = this.cursor.getCount();
                    }
                } else {
                    List items;
                    // Ordinary paths, and search paths that have cached items, take the listing
                    // route. A search path without cached items runs a new search.
                    if (!PathUtils.isTextOrSpecial(this.path) || this.state.items != null) {
                        if (this.state.items != null) {
                            items = this.state.items;
                        } else {
                            items = FileSystemRegistry.get(this.path, true).addRecent(this.path);
                        }
                        if (items != null) {
                            for (FileItem item : (List<FileItem>) items) {
                                // Returning here skips both the refresh and the result post.
                                if (this.worker.isInterrupted()) {
                                    return;
                                }
                                processFile(this.adapter, item, hideHidden);
                            }
                            if (!this.worker.isInterrupted()) {
                                this.activity.getBrowseController().refreshAdapter(this.listView, false);
                            }
                        }
                        this.cursor = null;
                    } else {
                        // The folder is the URI text up to the character before '?'. For example,
                        // "/sdcard/?text=a" has '?' at index 8, which gives "/sdcard". An empty
                        // result becomes "/", and a result ending in '/' other than "/" loses that
                        // slash.
                        String folder = uri.toString().substring(0, uri.toString().indexOf("?") - 1);
                        if (folder.equals("")) {
                            folder = "/";
                        } else if (!(folder.equals("/") || !folder.endsWith("/"))) {
                            folder = folder.substring(0, folder.length() - 1);
                        }
                        // The search criteria come from the URI's query parameters. A missing or
                        // malformed number makes the parse throw, and the failure is posted as an
                        // error. Found items go to ProgressCallback2 together with the hidden
                        // flag.
                        FileSystemRegistry.get(folder, true).runTask(folder, uri.getQueryParameter(SearchKey.TEXT.toString()), Boolean.parseBoolean(uri.getQueryParameter(SearchKey.RECURSIVELY.toString())), MatchMode.values()[Integer.parseInt(uri.getQueryParameter(SearchKey.MODE.toString()))], null, false, Long.parseLong(uri.getQueryParameter(SearchKey.BEFORE.toString())), Long.parseLong(uri.getQueryParameter(SearchKey.AFTER.toString())), Long.parseLong(uri.getQueryParameter(SearchKey.BIGGER.toString())), Long.parseLong(uri.getQueryParameter(SearchKey.SMALLER.toString())), new ProgressCallback2(this, hideHidden));
                        if (!this.worker.isInterrupted()) {
                            this.activity.getBrowseController().refreshAdapter(this.listView, false);
                        }
                        this.cursor = null;
                    }
                }
                if (!this.worker.isInterrupted()) {
                    postLoadResult(this.listView);
                    return;
                }
                return;
            }
            throw new AccessDeniedException(this.query);
        } catch (Exception e) {
            // An interrupted load posts nothing, even when it failed.
            if (!this.worker.isInterrupted()) {
                if (!PathUtils.isTextOrSpecial(this.path)) {
                    this.adapter.clearItemUpdater();
                }
                postError(this.listView, e);
            }
        }
    }
}
