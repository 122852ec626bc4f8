/*
 * Same work as SetTextPairRunnable: when run, sets the size view and the contains view reached
 * through the FolderSizeTask's owner together.
 */
package com.android.mifileexplorer.dialog;

class SetTextPairRunnableAlt implements Runnable
{
  final FolderSizeTask owner;
  final String sizeText;
  final String containsText;
  
  SetTextPairRunnableAlt(FolderSizeTask transfer, String sizeText, String containsText)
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
