/*
 * Runnable that refreshes a loaded list in place. It notifies the adapter, updates the bar counts
 * with false as the last argument, hides the progress indicator, updates the empty state and shows
 * the list.
 */
package com.android.mifileexplorer;

import android.view.View;
import android.widget.BaseAdapter;

import com.android.mifileexplorer.a.ItemListController;
import com.android.miwidgets.BrowseListView;

class AdapterRefresher implements Runnable
{
  final private FolderLoader browser;

  final private ItemListController adapter;

  final private BrowseListView listView;

  AdapterRefresher(FolderLoader browser, ItemListController adapter, BrowseListView listView)
  {
    this.browser = browser;
    this.adapter = adapter;
    this.listView = listView;
  }

  @Override
  public void run()
  {
    // An interrupted worker means this refresh is stale, so nothing is touched.
    if (!browser.worker.isInterrupted())
    {
      ((BaseAdapter) adapter).notifyDataSetChanged();
      browser.activity.getBrowseController().updateCounts(listView, browser.itemCounts, false);
      browser.activity.setProgressVisible(listView, false);
      browser.activity.updateEmptyState(listView);

      if (listView.getVisibility() != View.VISIBLE)
        listView.setVisibility(View.VISIBLE);
    }
  }
}
