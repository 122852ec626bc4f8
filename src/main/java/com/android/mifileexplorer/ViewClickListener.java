/*
 * Click handler that passes every click on its view to the bar's onBarClick.
 */
package com.android.mifileexplorer;

import android.view.View;

class ViewClickListener implements View.OnClickListener
{

  final private BarController host;

  ViewClickListener(BarController host)
  {
    this.host = host;
  }

  @Override
  public void onClick(View view)
  {
    host.onBarClick(view);
  }
}
