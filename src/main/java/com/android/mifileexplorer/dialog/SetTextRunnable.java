/*
 * When run, replaces only the contains text reached through the FolderSizeTask's owner, leaving
 * the size view unchanged.
 */
package com.android.mifileexplorer.dialog;

class SetTextRunnable implements Runnable
{
  final FolderSizeTask owner;
  final String containsText;
  
  SetTextRunnable(FolderSizeTask transfer, String containsText)
  {
    this.owner = transfer;
    this.containsText = containsText;
  }
  
  @Override
  public void run()
  {
    owner.owner.containsView.setText(containsText);
  }
}
