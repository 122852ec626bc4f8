/*
 * Runnable that shows a scroll location in the bar. It stores the point on the bar and writes its
 * text form to the nav counter. It then sets the path icon from whether the adapter's path is
 * bookmarked.
 */
package com.android.mifileexplorer;

import android.graphics.Point;

import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.fileops.LocationType;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.BrowseListView;

class LocationUpdater implements Runnable
{
  final private BarController host;

  final private BrowseListView listView;

  final private Point location;

  final private boolean animate;

  LocationUpdater(BarController host, BrowseListView listView, Point location, boolean animate)
  {
    this.host = host;
    this.listView = listView;
    this.location = location;
    this.animate = animate;
  }

  @Override
  public void run()
  {
    ItemListController item = (ItemListController) listView.getAdapter();
    host.scrollPosition = location;

    host.navCount.setText(PathUtils.describePoint(location));
    // When describePoint gives empty text, the icon is forced off without any bookmark lookup.
    if (host.navCount.getText() != null && host.navCount.getText().length() > 0)
      host.setPathIcon(AppImpl.bookmarks.isBookmarked(item.getPath(),
          LocationType.BOOKMARK));
    else
      host.setPathIcon(false);

    // The fade-in restarts only when animate is set; clearing first drops any animation still
    // running.
    if (animate)
    {
      host.navCount.clearAnimation();
      host.navCount.startAnimation(host.fadeInAnimation);
    }
  }
}
