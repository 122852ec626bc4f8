package com.android.mifileexplorer;

import com.android.miwidgets.MiDraggableListView;
import com.android.mifileexplorer.fileops.BookmarkListener;
import com.android.mifileexplorer.fileops.LocationType;

/**
 * Posts a refresh on the UI thread when bookmarks change
 */
class BookmarkChangeListener implements BookmarkListener {
	final BrowseController owner;
	final MiDraggableListView listView;

	/**
	 * Creates a new bookmark listener
	 */
	BookmarkChangeListener(BrowseController owner, MiDraggableListView view) {
		this.owner = owner;
		listView = view;
	}
	
	@Override
	public void onBookmarksChanged(LocationType category) {
		// Other location types are ignored. The refresh is posted because views may only be
		// touched on the UI thread.
		if (category == LocationType.BOOKMARK)
			owner.activity.runOnUiThread(
					new DeferredRefreshTask(this));
	}
}
