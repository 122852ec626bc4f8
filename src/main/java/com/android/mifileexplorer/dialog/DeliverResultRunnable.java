package com.android.mifileexplorer.dialog;

import com.android.auth.Credentials;

/**
 * Closes the dialog before handing the credentials to the callback.
 */
class DeliverResultRunnable implements Runnable
{
  final FetchTokenRunnable owner;
  final Credentials result;
  
  DeliverResultRunnable(FetchTokenRunnable fetchTokenTask, Credentials result)
  {
    this.owner = fetchTokenTask;
    this.result = result;
  }
  
  @Override
  public void run()
  {
    owner.owner.dismiss();
    owner.owner.callback.onResult(result);
  }
}
