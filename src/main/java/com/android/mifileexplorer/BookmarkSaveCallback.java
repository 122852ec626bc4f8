package com.android.mifileexplorer;

import android.net.Uri;

import com.android.mifileexplorer.fileops.LocationType;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.dialog.UriChecker;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.BrowseListView;

class BookmarkSaveCallback implements UriChecker {
	final BrowseController owner;
	final boolean bookmarkMode;
	final ListItem item;
	final BrowseListView listView;

	BookmarkSaveCallback(BrowseController owner, boolean bookmarkMode,
			ListItem item, BrowseListView listView) {
		this.owner = owner;
		this.bookmarkMode = bookmarkMode;
		this.item = item;
		this.listView = listView;
	}

	@Override
	public boolean canAccess(Uri uri) {
		this.owner.confirmRemoveBookmark(this.owner.getCurrentView(), this.item);
		return true;
	}

	@Override
	public boolean canAccessWith(Uri uri, String bookmarkName, String username,
			String password, String lastModified) {
		Bookmark existingBookmark;
		if (this.bookmarkMode) {
			// In edit mode the bookmark is found by the remote root of the item's second extra,
			// not its first.
			existingBookmark = AppImpl.bookmarks.findBookmark(
					PathUtils.toRemoteRoot((String) this.item.getExtra(
					1)),
					LocationType.BOOKMARK);
		} else {
			existingBookmark = new Bookmark();
		}
		existingBookmark.setType(LocationType.BOOKMARK.ordinal());
		existingBookmark.setUri(uri);
		existingBookmark.setName(bookmarkName);
		existingBookmark.setCredentials(username, password);
		existingBookmark.setRawProperties(lastModified);
		if (this.bookmarkMode) {
			AppImpl.bookmarks.saveBookmark(existingBookmark);
		} else {
			// A new bookmark takes the id that saving returns; an edited one keeps the id it
			// already has.
			existingBookmark.setId(AppImpl.bookmarks.saveBookmark(existingBookmark));
		}
		// The registry entry for this URI is dropped before the browse, so browseTo starts without
		// it.
		FileSystemRegistry.removeByUri(existingBookmark.getUri());
		this.owner.browseTo(this.listView, uri.toString());
		return true;
	}
}
