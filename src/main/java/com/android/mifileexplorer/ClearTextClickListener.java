/*
 * Click handler for the clear button: it empties the bar's search box and hides the button.
 */
package com.android.mifileexplorer;

import android.view.View;
import android.widget.ImageView;

class ClearTextClickListener implements View.OnClickListener
{

  final private BarController host;

  final private ImageView clearButton;

  ClearTextClickListener(BarController host, ImageView clearButton)
  {
    this.host = host;
    this.clearButton = clearButton;
  }

  @Override
  public void onClick(View v)
  {
    // The search box may be null, so it is checked first; the button is hidden regardless.
    if (host.searchBox != null)
      host.searchBox.setText("");
    clearButton.setVisibility(View.GONE);
  }

}
