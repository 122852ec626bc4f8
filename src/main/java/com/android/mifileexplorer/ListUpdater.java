/*
 * Runnable that applies a finished folder load to a list view while the loader's worker is
 * uninterrupted. It rebinds the bar, applies columns, swaps in the loader's cursor for
 * cursor-backed adapters, then notifies or invalidates the adapter. A full update restores the
 * selection and animates the list in; a notify-only update just makes the list visible.
 */
package com.android.mifileexplorer;

import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.android.mifileexplorer.a.FileListAdapter2;
import com.android.mifileexplorer.a.ItemListController;
import com.android.miwidgets.BrowseListView;

class ListUpdater implements Runnable
{
  final private FolderLoader browser;

  final private BrowseListView listView;

  final private ItemListController adapter;

  final private boolean notifyOnly;

  ListUpdater(FolderLoader browser, BrowseListView listView, ItemListController adapter, boolean notifyOnly)
  {
    this.browser = browser;
    this.listView = listView;
    this.adapter = adapter;
    this.notifyOnly = notifyOnly;
  }

  @Override
  public void run()
  {
    if (!browser.worker.isInterrupted())
    {
      // Bar widgets follow only the current tab's list, so every bar update below is skipped for
      // background tabs.
      boolean primary = listView.getId() == browser.activity.getCurrentTab().getId();

      if (primary)
      {
        // The bar's filter box is bound to this list afresh.
        browser.activity.getBrowseController().refreshBar(listView);
      }

      // The folder's stored view mode sets the columns of the list, before the selection below.
      browser.activity.getBrowseController().applyColumnLayout(listView, false);

      if (adapter instanceof FileListAdapter2)
      {
        FileListAdapter2 flAdapter = (FileListAdapter2) adapter;
        flAdapter.changeCursor(browser.cursor);
        if (browser.cursor != null)
        {
          // Fast scroll is toggled off and back on after the cursor changes; the toggle is skipped
          // when the cursor is null.
          listView.setFastScrollEnabled(false);
          listView.setFastScrollEnabled(true);
        }
      }

      if (notifyOnly)
        ((BaseAdapter) adapter).notifyDataSetChanged();
      else
      {
        ((BaseAdapter) adapter).notifyDataSetInvalidated();
        // A non-empty query is a path to select, so a FileItem carrying it is located with
        // indexOfItem. Otherwise the saved position is used, or 0 when none was saved.
        if (!TextUtils.isEmpty(browser.query))
        {
          FileItem fileItem = new FileItem(false);
          fileItem.setPath(browser.query);
          listView.setSelection(adapter.indexOfItem(fileItem));
        }
        else
          listView.setSelection(browser.state.position != null ? browser.state.position : 0);
      }

      if (primary)
      {
        browser.activity.getBrowseController().updateCounts(listView, browser.itemCounts, true);
        browser.activity.getBrowseController().tabManager.scheduleNavUpdate(listView, adapter.getPath());
        // The bar shows the view mode and sort order of the loaded folder.
        browser.activity.getBrowseController().updateViewIcon(adapter);
        browser.activity.getBrowseController().updateSortIcon(adapter);
      }

      browser.activity.setProgressVisible(listView, false);
      browser.activity.updateEmptyState(listView);

      // Only a full update animates the list in; a notify-only update just shows it if it is
      // hidden.
      if (!notifyOnly)
        listView.showAnimated();
      else
      {
        if (listView.getVisibility() != View.VISIBLE)
          listView.setVisibility(View.VISIBLE);
      }
    }
  }
}
