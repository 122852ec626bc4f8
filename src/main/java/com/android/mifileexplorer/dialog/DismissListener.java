/*
 * Runs whenever the WebAuthDialog closes, stopping the cookie sync started in its constructor and
 * resetting the spinner.
 */
package com.android.mifileexplorer.dialog;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener
{
  final WebAuthDialog owner;
  
  DismissListener(WebAuthDialog webAuthDialog)
  {
    this.owner = webAuthDialog;
  }
  
  @Override
  public void onDismiss(DialogInterface dialog)
  {
    if (owner.cookieSync != null)
      owner.cookieSync.stopSync();
    
    owner.progressBar.reset();
  }
}
