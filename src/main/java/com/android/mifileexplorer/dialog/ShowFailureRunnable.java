/*
 * Posted by FetchTokenRunnable when no AuthResult comes back or an exception is thrown: shows the
 * generic failed message and closes the web dialog.
 */
package com.android.mifileexplorer.dialog;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.settings.PathUtils;

class ShowFailureRunnable implements Runnable
{
  final FetchTokenRunnable owner;
  
  ShowFailureRunnable(FetchTokenRunnable fetchTokenTask)
  {
    this.owner = fetchTokenTask;
  }
  
  @Override
  public void run()
  {
    PathUtils.showMessage(R.string.failed);
    owner.owner.dismiss();
  }
}
