package com.android.mifileexplorer.fileops;

/**
 * Told by the bookmark store (Uuid.addListener) which kind of stored entry changed.
 */
public interface BookmarkListener {
    public void onBookmarksChanged(LocationType category);
}
