/*
 * Performs one login attempt off the UI thread for an AuthDialog. It posts a progress step before
 * the blocking call and the outcome after it, both through the current activity's runOnUiThread.
 */
package com.android.mifileexplorer.dialog;

import com.android.auth.AuthResult;
import com.android.mifileexplorer.AppImpl;

class AuthThread extends Thread
{
  final AuthDialog owner;
  final String username;
  final String password;

  AuthThread(AuthDialog dialog, String username, String password)
  {
    this.owner = dialog;
    this.username = username;
    this.password = password;
  }

  @Override
  public void run()
  {
    AuthResult params = null;
    // Posted before authenticating so the spinner replaces the form while the call runs.
    AppImpl.getCurrentActivity().runOnUiThread(new ShowProgressRunnable(this));
    boolean succeed = true;
    
    try
    {
      params = owner.authenticator.authenticate(username, password);
      // A null result throws at getUser, is caught here and is reported as a failure.
      owner.authenticator.setCredentials(null, params.getUser(), params.getPassword());
    }
    catch (Exception e)
    {
      // Any exception from authenticate or setCredentials counts as a failure; params is not read
      // on that path.
      succeed = false;
    }

    AppImpl.getCurrentActivity().runOnUiThread(new AuthResultRunnable(this, succeed, params));
  }
}
