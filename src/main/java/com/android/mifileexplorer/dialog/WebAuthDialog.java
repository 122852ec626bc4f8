/*
 * Runs a browser-based sign-in in a full-screen translucent dialog. onCreate sets up the WebView,
 * whose client is an AuthWebViewClient, and starts LoadUrlThread to load the authenticator's
 * address. onCallbackUrl recognises the callback address, blanks the page and starts
 * FetchTokenRunnable on a new thread. That runnable posts back through handler either
 * DeliverResultRunnable, which dismisses and calls callback, or ShowFailureRunnable. Cookie
 * syncing runs from construction until DismissListener stops it.
 */
package com.android.mifileexplorer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.auth.Cache;
import com.android.auth.ResultCallback;
import com.android.mifileexplorer.R;
import com.android.miwidgets.MiSpinner;

public class WebAuthDialog extends Dialog
{
  private static boolean   sShowing;
  
  //UI
  WebView                  webView;
  MiSpinner                progressBar;
  
  //Data
  private boolean          completed;
  /**
   * Created on the thread that builds the dialog, so runnables posted from the worker threads run
   * on that thread's looper.
   */
  final Handler            handler = new Handler();
  Cache                    authenticator;
  ResultCallback                   callback;
  CookieSyncManager        cookieSync;
  
  public WebAuthDialog(Context context, Cache authenticator, ResultCallback callback)
  {
    super(context, android.R.style.Theme_Translucent_NoTitleBar);
    this.authenticator = authenticator;
    this.callback = callback;
    
    CookieSyncManager.createInstance(context);
    cookieSync = CookieSyncManager.getInstance();
    
    // The sync manager may be null; every use in this class checks before calling it.
    if (cookieSync != null)
      cookieSync.startSync();
    
    CookieManager.getInstance().setAcceptCookie(true);
    setOnDismissListener(new DismissListener(this));
  }
  
  private void setupWebView()
  {
    webView = (WebView)findViewById(R.id.webView);
    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
    webView.getSettings().setBuiltInZoomControls(false);
    webView.setOnTouchListener(new TouchListener(this));
    webView.getSettings().setLoadsImagesAutomatically(true);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    webView.getSettings().setSupportZoom(false);    
    webView.getSettings().setSupportMultipleWindows(false);

    webView.setWebViewClient(new AuthWebViewClient(this));
  }

  final void onCallbackUrl(String sz)
  {
    // Cookies are flushed on every call and again after a recognised callback.
    if (cookieSync != null)
      cookieSync.sync();
    
    if (!completed && !TextUtils.isEmpty(sz))
    {
      if (authenticator.isCallbackUrl(sz))
      {
        completed = true;
        // The page is replaced with an empty document before the token fetch, so the callback
        // address stops being displayed.
        webView.loadData("<html><head><title>callback</title></head><body></body></html>", "text/html", "utf-8");
        completeAuth(sz);
        
        if (cookieSync != null)
          cookieSync.sync();
      }
    }
  }
  
  private void completeAuth(String callback)
  {
    // The WebView's current title is passed with the callback URL for the authenticator to use.
    String page = webView.getTitle();
    Thread thread = new Thread(new FetchTokenRunnable(this, callback, page));
    thread.start();
  }

  @Override
  public void dismiss()
  {
    sShowing = false;
    super.dismiss();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.webview);
    progressBar = (MiSpinner)findViewById(R.id.progressBar);
    setupWebView();
    // The address is fetched on a worker thread after the WebView and spinner exist, because
    // LoadUrlRunnable and ReportErrorRunnable use them.
    LoadUrlThread thread = new LoadUrlThread(this);
    thread.start();
  }

  @Override
  public void show()
  {
    if (!sShowing)
    {
      sShowing = true;
      super.show();
    }
  }
}
