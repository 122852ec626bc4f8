/*
 * Receives the search criteria from SearchDialog; both size limits arrive already converted to
 * bytes.
 */
package com.android.mifileexplorer.dialog;

import com.android.mifileexplorer.archive.MatchMode;

public interface SearchCallback
{
	void onSearch(String keyword, boolean recursive, MatchMode align, long lastModified_before, long lastModified_after, long total_withSize_greaterThan, long total_withSize_smallerThan);
}
