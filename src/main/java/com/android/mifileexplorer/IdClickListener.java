/*
 * Click handler that forwards the clicked view's id to the bar's action handler, so one instance
 * can serve many buttons.
 */
package com.android.mifileexplorer;

import android.view.View;

class IdClickListener implements View.OnClickListener
{

  final private BarController host;

  IdClickListener(BarController host)
  {
    this.host = host;
  }

  @Override
  public void onClick(View view)
  {
    host.onActionClicked(view.getId());
  }

}
