/*
 * Loads the authorization address into the dialog's WebView on the handler's thread; if that
 * throws, it shows the generic failed message and closes the dialog.
 */
package com.android.mifileexplorer.dialog;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.settings.PathUtils;

class LoadUrlRunnable implements Runnable
{
  final LoadUrlThread owner;
  final String url;
  
  LoadUrlRunnable(LoadUrlThread thread, String url)
  {
    this.owner = thread;
    this.url = url;
  }
  
  @Override
  public void run()
  {
    try
    {
      owner.owner.webView.loadUrl(url);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      PathUtils.showMessage(R.string.failed);
      owner.owner.dismiss();
    }
  }
}
