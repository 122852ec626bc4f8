package com.android.mifileexplorer;

import java.util.LinkedHashSet;

/**
 * Insertion-ordered set of recent entries, holding at most 15
 */
class RecentFileSet extends LinkedHashSet {
	final BrowseController owner;
	
	/**
	 * Creates a new instance of this class
	 */
	RecentFileSet(BrowseController owner) {
		this.owner = owner;
	}
	
	/**
	 * Moves the item to the end, dropping the oldest entry when full
	 */
	public synchronized boolean addRecent(String item) {
		// Removing first moves an existing entry to the end instead of keeping its old place.
		super.remove(item);
		// The oldest entry is evicted first, so the size never exceeds 15.
		if (!isEmpty() && size() >= 15)
			remove(iterator().next());
		return super.add(item);
	}

	@Override
	public boolean add(Object object) {
		// All adds go through addRecent. Items that are not Strings throw ClassCastException.
		return addRecent((String) object);
	}
}
