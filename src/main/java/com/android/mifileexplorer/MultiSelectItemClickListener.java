/*
 * Item click handler for the task popup. The row with id 13657 clears every task that has stopped
 * and is not scheduled, dropping its pending messages and its tab. Any other row has its id's
 * messages dropped and is passed to performMenuAction. The popup is dismissed afterwards.
 */
package com.android.mifileexplorer;

import android.view.View;
import android.widget.AdapterView;

import com.android.mifileexplorer.fileops.OperationTask;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.miwidgets.BrowseListView;

import java.util.List;

class MultiSelectItemClickListener implements AdapterView.OnItemClickListener
{

  final private BarController host;

  final private List<OperationTask> items;

  final private BrowseListView listView;

  MultiSelectItemClickListener(BarController host, List<OperationTask> items,
      BrowseListView listView)
  {
    this.host = host;
    this.items = items;
    this.listView = listView;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    int requestId = ((ListItem) parent.getAdapter().getItem(position)).getId();
    if (requestId == 13657)
    {
      for (OperationTask item : items)
        if (item.isStopped() && !item.isScheduled())
        {
          host.messageHandler.removeMessages(item.id);
          host.host.removeTab(item.id);
        }
    }
    else
    {
      host.messageHandler.removeMessages(requestId);
      host.host.performMenuAction(listView, requestId);
    }
    host.host.popupManager.dismiss();
  }

}
