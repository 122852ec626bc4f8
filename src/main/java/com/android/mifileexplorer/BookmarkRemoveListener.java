/*
 * Removes a bookmark when its drawer row's button is clicked, then clears every place that still
 * points at it: the item flags, the drawer row, the primary folder setting, the cached folders,
 * and the open list if it shows that bookmark or a folder inside it.
 */
package com.android.mifileexplorer;

import android.view.View;

import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.fileops.LocationType;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.BrowseListView;
import com.android.miwidgets.MiDraggableListView;

class BookmarkRemoveListener implements View.OnClickListener {
	final BrowseController owner;
	final ListItem item;
	final ItemListController adapter;
	final BrowseListView listView;

	BookmarkRemoveListener(BrowseController owner, ListItem item,
			ItemListController adapter, BrowseListView listView) {
		this.owner = owner;
		this.item = item;
		this.adapter = adapter;
		this.listView = listView;
	}

	@Override
	public void onClick(View view) {
		String bookmarkPath = (String) this.item.getExtra(0);
		// Nothing below runs unless the store reports that the entry was removed, so a click on a
		// row whose entry is already gone changes nothing.
		if (AppImpl.bookmarks.removeEntry(bookmarkPath, LocationType.BOOKMARK.ordinal())) {
			this.owner.updateItemFlags(bookmarkPath, false, LocationType.BOOKMARK);
			((MiDraggableListView) this.owner.drawer.findViewById(R.id.drawer_list)).removeItem(this.item);
			String rootPath = AppImpl.cacheManager.getPrimaryVolume().path;
			if (bookmarkPath.equals(AppImpl.settings.getPrimaryFolder())) {
				AppImpl.settings.setPrimaryFolder(rootPath);
			}
			this.owner.removeCachedFolders(bookmarkPath);
			if (PathUtils.isSameOrInside(this.adapter.getPath(), bookmarkPath)) {
				this.owner.browseTo(this.listView, rootPath);
			}
		}
	}
}
