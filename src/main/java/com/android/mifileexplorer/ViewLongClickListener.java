/*
 * Long-click handler that opens the bar's navigation menu for the view and returns true, so no
 * ordinary click follows.
 */
package com.android.mifileexplorer;

import android.view.View;

class ViewLongClickListener implements android.view.View.OnLongClickListener
{

  final private BarController host;

  ViewLongClickListener(BarController host)
  {
    this.host = host;
  }

  @Override
  public boolean onLongClick(View v)
  {
    host.showNavMenu(v);
    return true;
  }

}
