/*
 * Opens a new ScanDialog on each click of the local-search link, with a callback that copies a
 * picked server into the NetworkDialog.
 */
package com.android.mifileexplorer.dialog;

import android.content.Context;
import android.view.View;

class SearchClickListener implements View.OnClickListener
{
  final NetworkDialog owner;
  final Context context;
  
  SearchClickListener(NetworkDialog owner, Context context)
  {
    this.owner = owner;
    this.context = context;
  }
  
  @Override
  public void onClick(View v)
  {
    ScanDialog dialog = new ScanDialog(context, new ServerSelectedCallback(this));
    dialog.show();
  }
}
