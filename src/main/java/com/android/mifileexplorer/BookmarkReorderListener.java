package com.android.mifileexplorer;

import com.android.mifileexplorer.fileops.LocationType;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.miwidgets.DragListener;

class BookmarkReorderListener implements DragListener {
	final BrowseController owner;

	BookmarkReorderListener(BrowseController owner) {
		this.owner = owner;
	}

	@Override
	public void onItemPicked(int index) {
	}

	@Override
	public void onItemDragged(ListItem targetItem, int targetIndex) {
	}

	@Override
	public void onItemMoved(ListItem existingItem, ListItem targetItem,
			int existingIndex, int targetIndex) {
		Bookmark existingBookmark = AppImpl.bookmarks.findBookmark(
				(String) existingItem.getExtra(0),
				LocationType.BOOKMARK);
		Bookmark targetBookmark = AppImpl.bookmarks.findBookmark(
				(String) targetItem.getExtra(0), LocationType.BOOKMARK);
		// Each row is looked up by the path in its first extra, and if either row has no bookmark
		// the move is not saved. Otherwise the two order values are swapped, so orders 2 and 5
		// trade places.
		if (existingBookmark != null && targetBookmark != null) {
			AppImpl.bookmarks.swapBookmarkOrder(
					existingBookmark.getOrder(), targetBookmark.getOrder());
		}
	}
}
