/*
 * Text filter for BrowseActivity that passes the given text to the browse controller's handleDrop
 * and returns its result as the filter answer.
 */
package com.android.mifileexplorer.activities;

import com.android.miwidgets.StringFilter;

class PathFilterCallback implements StringFilter {
	final BrowseActivity activity;

	PathFilterCallback(final BrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onFilter(final String text) {
		return activity.browseController.handleDrop(text);
	}
}
