package com.android.mifileexplorer.fileops;

/**
 * What a stored path entry is. The ordinal is the type key stored in the database, so the order
 * must not change.
 */
public enum LocationType {
	BOOKMARK, VIEW, SORT, HIDDEN, HISTORY, TAB
}
