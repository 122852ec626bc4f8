/*
 * Long-click handler that shows the view's tag as a toast through PathUtils and returns true so
 * the long click is consumed.
 */
package com.android.mifileexplorer;

import android.view.View;

import com.android.mifileexplorer.settings.PathUtils;

class ItemLongClickListener2 implements View.OnLongClickListener
{

  final private BarController host;

  ItemLongClickListener2(BarController host)
  {
    this.host = host;
  }

  @Override
  public boolean onLongClick(View v)
  {
    PathUtils.showToast(host.activity, v.getTag());
    return true;
  }

}
