/*
 * Forwards pager touch gestures in BrowseActivity: pull-to-refresh reloads the current tab's path,
 * the home gesture shows the primary volume, and the secondary gesture may toggle the drawer.
 */
package com.android.mifileexplorer.activities;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.a.ItemListController;
import com.android.miwidgets.PagerTouchCallbacks;

class BrowseGestureListener implements PagerTouchCallbacks {
	final BrowseActivity activity;

	BrowseGestureListener(final BrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTouchStart() {
	}

	@Override
	public void onRefresh() {
		// The reload is skipped unless the pager reports it can refresh; the cast assumes the
		// current tab's adapter is an ItemListController.
		final ItemListController controller = (ItemListController) activity.getCurrentTab().getAdapter();
		if (activity.pager.canRefresh())
			activity.scheduleReload(controller.getPath(), true);
	}

	@Override
	public boolean onHome() {
		activity.browseController.showPath(AppImpl.cacheManager.getPrimaryVolume().path, null, true, true);
		// Returning true marks the home gesture as handled.
		return true;
	}

	@Override
	public void onSecondaryGesture() {
		// Toggles the drawer, only when "open drawer from anywhere" is on in settings.
		if (AppImpl.settings.isOpenDrawerAnywhere())
			activity.browseController.toggleDrawer();
	}
}
