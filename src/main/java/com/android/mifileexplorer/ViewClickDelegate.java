/*
 * Click handler that opens the bar's sort popup, anchored to the clicked view.
 */
package com.android.mifileexplorer;

import android.view.View;

class ViewClickDelegate implements View.OnClickListener
{
  final private BarController host;

  ViewClickDelegate(BarController host)
  {
    this.host = host;
  }

  @Override
  public void onClick(View v)
  {
    host.showSortPopup(v);
  }
}
