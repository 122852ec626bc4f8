/*
 * Runs on its own thread and asks the authenticator to turn the callback URL and page title into
 * an AuthResult. It then posts either DeliverResultRunnable or ShowFailureRunnable through the
 * dialog's handler.
 */
package com.android.mifileexplorer.dialog;

import com.android.auth.AuthResult;
import com.android.mifileexplorer.settings.PathUtils;

class FetchTokenRunnable implements Runnable
{
  final WebAuthDialog owner;
  final String url;
  final String page;
  
  FetchTokenRunnable(WebAuthDialog webAuthDialog, String url, String page)
  {
    this.owner = webAuthDialog;
    this.url = url;
    this.page = page;
  }

  @Override
  public void run()
  {
    try
    {
      AuthResult isComplete = owner.authenticator.authenticate(url, page);
    
      // A null result and a thrown exception both fall through to the failure post; WebView data
      // is cleared only on success.
      if (isComplete != null)
      {
        PathUtils.clearWebViewData();
        owner.handler.post(new DeliverResultRunnable(this, isComplete));
        return;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
    owner.handler.post(new ShowFailureRunnable(this));
  }
}
