/*
 * Calls getAuthUrl on a background thread and posts the address to LoadUrlRunnable through the
 * dialog's handler.
 */
package com.android.mifileexplorer.dialog;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.settings.PathUtils;

class LoadUrlThread extends Thread
{
  final WebAuthDialog owner;
  
  LoadUrlThread(WebAuthDialog owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void run()
  {
    try
    {
      String url = owner.authenticator.getAuthUrl();
      owner.handler.post(new LoadUrlRunnable(this, url));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      PathUtils.showMessage(R.string.failed);
      owner.dismiss();
    }
  }
}
