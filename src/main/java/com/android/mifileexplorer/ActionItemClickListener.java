/*
 * Handles a click on a popup row. The row with id 13657 opens history handling for the adapter's
 * current path, and any other row browses the list view to the path string in the row's first
 * extra. The popup is dismissed in both cases.
 */
package com.android.mifileexplorer;

import android.view.View;
import android.widget.AdapterView;

import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.miwidgets.BrowseListView;

class ActionItemClickListener implements AdapterView.OnItemClickListener
{

  final private BarController host;

  final private ItemListController adapter;

  final private BrowseListView listView;

  ActionItemClickListener(BarController host, ItemListController adapter, BrowseListView listView)
  {
    this.host = host;
    this.adapter = adapter;
    this.listView = listView;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The row comes from the clicked view's own adapter; the stored adapter only supplies the
    // path.
    ListItem listItem = (ListItem) parent.getAdapter().getItem(position);
    if (listItem.getId() == 13657)
      host.host.handleHistoryClick(adapter.getPath());
    else
      host.host.browseTo(listView, (String) listItem.getExtra(0));

    host.host.popupManager.dismiss();
  }
}
