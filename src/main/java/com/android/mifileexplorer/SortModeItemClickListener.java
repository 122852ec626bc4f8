/*
 * Item click handler for the search alignment popup. The clicked position picks a MatchMode, which
 * is saved in settings before the filter hint is updated and the popup closed.
 */
package com.android.mifileexplorer;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.mifileexplorer.archive.MatchMode;

class SortModeItemClickListener implements AdapterView.OnItemClickListener
{

  final private BarController host;

  SortModeItemClickListener(BarController host)
  {
    this.host = host;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View v, int position, long id)
  {
    // Positions index MatchMode.values(), so the popup rows must follow the enum order.
    AppImpl.settings.setSearchAlign(MatchMode.values()[position]);
    host.updateFilterHint();
    host.host.popupManager.dismiss();

    // A non-empty filter box is emptied; an empty one is left untouched.
    if (!TextUtils.isEmpty(host.searchBox.getText()))
      host.searchBox.setText("");
  }

}
