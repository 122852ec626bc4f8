/*
 * Attached to the sign-in WebView; returning false consumes no event, so the WebView handles every
 * touch itself.
 */
package com.android.mifileexplorer.dialog;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener
{
  final WebAuthDialog owner;
  
  TouchListener(WebAuthDialog authDialog)
  {
    this.owner = authDialog;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    return false;
  }
}
