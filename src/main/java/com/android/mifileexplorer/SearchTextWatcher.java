/*
 * Text watcher on the bar's filter box. Each change toggles the clear button and filters the
 * current pane's adapter using the pattern and the stored search alignment. The adapter returns a
 * point, which SearchResultUpdater applies on the UI thread.
 */
package com.android.mifileexplorer;

import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.android.mifileexplorer.a.ItemListController;
import com.android.miwidgets.BrowseListView;

class SearchTextWatcher implements TextWatcher
{

  final BarController host;

  final private ImageView clearButton;

  SearchTextWatcher(BarController host, ImageView clearButton)
  {
    this.host = host;
    this.clearButton = clearButton;
  }

  @Override
  public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
  {
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3)
  {
    String pattern = charSequence.toString();
    // The button changes only when it disagrees with the text: typing into an empty box shows it,
    // and emptying the box hides it.
    boolean empty = pattern.length() <= 0;
    boolean visible = clearButton.getVisibility() == View.VISIBLE;
    if (!visible && !empty)
      clearButton.setVisibility(View.VISIBLE);
    else if (visible && empty)
      clearButton.setVisibility(View.GONE);

    BrowseListView listView = host.currentPane;
    final ItemListController adapter = (ItemListController) listView.getAdapter();
    // The query runs here on the calling thread; only the view updates are posted to the UI
    // thread.
    final Point point = adapter.queryItems(pattern, AppImpl.settings.getSearchAlign());
    host.activity.runOnUiThread(new SearchResultUpdater(this, listView, point, adapter));
  }

  @Override
  public void afterTextChanged(Editable arg0)
  {
  }

}
