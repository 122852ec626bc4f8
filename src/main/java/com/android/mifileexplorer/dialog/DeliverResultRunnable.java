/*
 * Posted by FetchTokenRunnable after a successful fetch: closes the WebAuthDialog first, then
 * hands the AuthResult to its callback.
 */
package com.android.mifileexplorer.dialog;

import com.android.auth.AuthResult;

class DeliverResultRunnable implements Runnable
{
  final FetchTokenRunnable owner;
  final AuthResult result;
  
  DeliverResultRunnable(FetchTokenRunnable fetchTokenTask, AuthResult result)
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
