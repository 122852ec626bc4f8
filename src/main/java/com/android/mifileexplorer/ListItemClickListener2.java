/*
 * Item click handler that looks up the clicked position in the supplied list and passes that row's
 * id to the bar's top menu handler. The similar listeners here pass the id to the action handler
 * instead.
 */
package com.android.mifileexplorer;

import android.view.View;
import android.widget.AdapterView;

import com.android.mifileexplorer.dialog.ListItem;

import java.util.List;

class ListItemClickListener2 implements AdapterView.OnItemClickListener
{

  final private BarController host;

  final private List<ListItem> items;

  ListItemClickListener2(BarController host, List<ListItem> items)
  {
    this.host = host;
    this.items = items;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    int key = items.get(position).getId();
    host.onTopMenuItemClicked(key);
  }

}
