/*
 * Posted by AuthThread before authenticating; it hides the login form and starts the spinner.
 */
package com.android.mifileexplorer.dialog;

class ShowProgressRunnable implements Runnable
{
  final AuthThread owner;
  
  ShowProgressRunnable(AuthThread thread)
  {
    this.owner = thread;
  }
  
  @Override
  public void run()
  {
    owner.owner.setFormVisible(false);
  }
}
