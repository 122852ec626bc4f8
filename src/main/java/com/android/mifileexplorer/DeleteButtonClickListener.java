/*
 * Click handler for a delete button on a row. It finds the row through the button's tag, drops
 * pending handler messages for that row's id, removes the matching tab and closes the popup.
 */
package com.android.mifileexplorer;

import android.view.View;

import com.android.mifileexplorer.a.SimpleItemAdapter;
import com.android.mifileexplorer.dialog.ListItem;

class DeleteButtonClickListener implements View.OnClickListener
{

  final private BarController host;

  final private SimpleItemAdapter adapter;

  DeleteButtonClickListener(BarController host, SimpleItemAdapter adapter)
  {
    this.host = host;
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v)
  {
    // The tag holds the row position as text; a tag that is not a number makes parseInt throw.
    int requestId = ((ListItem) adapter.getItem(Integer.parseInt(v.getTag().toString()))).getId();
    host.messageHandler.removeMessages(requestId);
    host.host.removeTab(requestId);
    host.host.popupManager.dismiss();
  }

}
