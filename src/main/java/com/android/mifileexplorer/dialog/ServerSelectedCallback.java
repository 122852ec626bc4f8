/*
 * Copies a scan result's url and name into the NetworkDialog's server and display-name fields;
 * nothing is saved here, so the values still pass the checks in onClick when ok is pressed.
 */
package com.android.mifileexplorer.dialog;

import com.android.mifileexplorer.scan.ScanResult;

class ServerSelectedCallback implements ItemPickListener
{
  final SearchClickListener owner;
  
  ServerSelectedCallback(SearchClickListener searchClickListener)
  {
    this.owner = searchClickListener;
  }
  
  @Override
  public void onItemPicked(ScanResult result)
  {
    owner.owner.serverField.setText(result.url);
    owner.owner.displayNameField.setText(result.name);
  }
}
