package com.android.mifileexplorer;

import android.view.View;

import com.android.mifileexplorer.dialog.TextInputValidator;

class BookmarkRenameListener implements TextInputValidator {
	final BrowseController owner;
	final Bookmark bookmark;

	BookmarkRenameListener(BrowseController owner, Bookmark bookmark) {
		this.owner = owner;
		this.bookmark = bookmark;
	}

	@Override
	public boolean validate(View view, String bookmarkName) {
		this.bookmark.setName(bookmarkName);
		AppImpl.bookmarks.saveBookmark(this.bookmark);
		// Always accepts, so an empty or duplicate name is saved exactly as typed.
		return true;
	}
}
