/*
 * When run, sets the size view and then the contains view reached through the FolderSizeTask's
 * owner, so both texts change in the same step.
 */
package com.android.mifileexplorer.dialog;

class SetTextPairRunnable implements Runnable
{
  final FolderSizeTask owner;
  final String sizeText;
  final String containsText;
  
  SetTextPairRunnable(FolderSizeTask transfer, String sizeText, String containsText)
  {
    this.owner = transfer;
    this.sizeText = sizeText;
    this.containsText = containsText;
  }
  
  @Override
  public void run()
  {
    owner.owner.sizeView.setText(sizeText);
    owner.owner.containsView.setText(containsText);
  }
}
