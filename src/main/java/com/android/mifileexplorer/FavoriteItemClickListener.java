/*
 * Item click handler that takes the row at the clicked position in the supplied list and passes
 * that row's id to the bar's action handler.
 */
package com.android.mifileexplorer;

import android.view.View;
import android.widget.AdapterView;

import com.android.mifileexplorer.dialog.ListItem;

import java.util.List;

class FavoriteItemClickListener implements AdapterView.OnItemClickListener
{

  final private BarController host;

  final private List<ListItem> items;

  FavoriteItemClickListener(BarController host, List<ListItem> items)
  {
    this.host = host;
    this.items = items;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The position indexes the stored list directly, so the list must stay in step with the
    // adapter's rows.
    int listItemId = items.get(position).getId();
    host.onActionClicked(listItemId);
  }
}
