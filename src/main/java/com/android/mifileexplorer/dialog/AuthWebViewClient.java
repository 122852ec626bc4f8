package com.android.mifileexplorer.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.util.UriUtils;

/**
 * Tracks page loads with the spinner, refuses HTTP auth, SSL errors, resubmits and redirect loops,
 * and checks each URL for the callback.
 */
class AuthWebViewClient extends WebViewClient
{  
  final WebAuthDialog owner;
  
  AuthWebViewClient(WebAuthDialog webAuthDialog)
  {
    this.owner = webAuthDialog;
  }

  @Override
  public void onLoadResource(WebView view, String url)
  {
  }

  @Override
  public void onPageFinished(WebView view, String url)
  {
    // The data: placeholder does not hide the spinner, so it stays visible while the token is
    // fetched.
    if (!url.startsWith("data:"))
    {
      owner.progressBar.setVisibility(View.GONE);
      owner.progressBar.reset();
      owner.webView.setEnabled(true);
    }

    owner.onCallbackUrl(url);
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon)
  {
    owner.progressBar.setVisibility(View.VISIBLE);
    owner.progressBar.startSpinning();
    // The WebView is disabled while a page loads.
    owner.webView.setEnabled(false);
  }

  @Override
  public void onScaleChanged(WebView view, float oldScale, float newScale)
  {
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
    // The failing URL is still checked, so a callback address that cannot load still completes the
    // login.
    owner.handler.post(new ReportErrorRunnable(this, failingUrl));
  }

  @Override
  public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
  {
    // HTTP auth challenges are refused, so such pages fail to load.
    handler.cancel();
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
  {
    // On any certificate error the load is cancelled.
    handler.cancel();
  }

  @Override
  public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
  {
  }
  
  @Override
  public void onFormResubmission(WebView view, Message dontResend, Message resend)
  {
    // POST data is never resent.
    dontResend.sendToTarget();
  }

  @Override
  public void onUnhandledKeyEvent(WebView view, KeyEvent event)
  {
  }
    
  @Override
  @Deprecated
  public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg)
  {
    cancelMsg.sendToTarget();
  }

  @Override
  public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
  {
    return false;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    if (url != null)
    {
      if (url.startsWith("market://"))
      {
        try
        {
          Intent intent = new Intent(Intent.ACTION_VIEW, UriUtils.parse(url));
          owner.getContext().startActivity(intent);
          return true;
        }
        catch (ActivityNotFoundException anfe)
        {
          anfe.printStackTrace();
        }
      }
      else
        view.loadUrl(url);
    }
    
    return false;
  }
}
