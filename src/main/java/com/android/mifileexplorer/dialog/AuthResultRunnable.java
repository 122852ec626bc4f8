/*
 * Applies the outcome of one AuthThread on the UI thread, reaching the dialog through the thread's
 * owner field.
 */
package com.android.mifileexplorer.dialog;

import com.android.auth.AuthResult;

class AuthResultRunnable implements Runnable
{
  final AuthThread owner;
  final boolean succeed;
  final AuthResult params;
  
  AuthResultRunnable(AuthThread thread, boolean succeed, AuthResult params)
  {
    this.owner = thread;
    this.succeed = succeed;
    this.params = params;
  }
  
  @Override
  public void run()
  {
    // On success the ok and cancel buttons stop responding before dismiss, so taps during closing
    // do nothing. On failure the form returns, the password is cleared and busy is released for a
    // retry.
    if (succeed)
    {
      // The callback gets a new AuthResult built from the token and secret.
      owner.owner.callback.onResult(new AuthResult(params.getUser(), params.getPassword()));
      
      owner.owner.okButton.setClickable(false);
      owner.owner.cancelButton.setClickable(false);
      owner.owner.dismiss();
    }
    else
    {
      owner.owner.setFormVisible(true);
      owner.owner.passwordField.setText("");
      owner.owner.busy = false;
    }
  }
}
