/*
 * Gives the web dialog its busy look, with the WebView disabled and the spinner running, then
 * passes the error string to onCallbackUrl. That completes only if the authenticator treats the
 * string as a callback URL.
 */
package com.android.mifileexplorer.dialog;

import android.view.View;

class ReportErrorRunnable implements Runnable
{
  final AuthWebViewClient owner;
  final String error;
  
  ReportErrorRunnable(AuthWebViewClient authWebViewClient, String error)
  {
    this.owner = authWebViewClient;
    this.error = error;
  }
  
  @Override
  public void run()
  {
    owner.owner.webView.setEnabled(false);
    owner.owner.progressBar.setVisibility(View.VISIBLE);
    owner.owner.progressBar.startSpinning();
    owner.owner.onCallbackUrl(error);
  }
}
