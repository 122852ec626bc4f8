/*
 * Runnable posted to the UI thread after a filter query. It moves the bar's scroll position to the
 * query's resulting point without animating and closes the tab view for the list. For
 * FileListAdapter adapters it also refreshes the adapter with true.
 */
package com.android.mifileexplorer;

import android.graphics.Point;

import com.android.mifileexplorer.a.FileListAdapter;
import com.android.mifileexplorer.a.ItemListController;
import com.android.miwidgets.BrowseListView;

class SearchResultUpdater implements Runnable
{
  final private SearchTextWatcher watcher;

  final private BrowseListView listView;

  final private Point point;

  final private ItemListController adapter;

  SearchResultUpdater(SearchTextWatcher watcher, BrowseListView listView, Point point,
      ItemListController adapter)
  {
    this.watcher = watcher;
    this.listView = listView;
    this.point = point;
    this.adapter = adapter;
  }

  @Override
  public void run()
  {
    watcher.host.setScrollPosition(listView, point, false);
    watcher.host.host.closeTabView(listView);
    if (adapter instanceof FileListAdapter)
      watcher.host.host.refreshAdapter(listView, true);
  }
}
