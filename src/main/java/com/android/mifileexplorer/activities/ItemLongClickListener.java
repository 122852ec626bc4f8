/*
 * A long press on a list item toggles its selection, makes its panel current, and passes the
 * controller's getTotalSize() value to the pager for dragging.
 */
package com.android.mifileexplorer.activities;

import android.view.View;
import android.widget.AdapterView;

import com.android.miwidgets.BrowseListView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final BrowseActivity activity;
	final BrowseListView itemView;

	ItemLongClickListener(final BrowseActivity activity, final BrowseListView itemView) {
		this.activity = activity;
		this.itemView = itemView;
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// touchX is reset so the next short tap is not read as a thumbnail-strip tap.
		itemView.touchX = 0;
		activity.setCurrentPanel(itemView.getId());
		final boolean result = activity.browseController.toggleSelection(itemView, position, true);
		activity.pager.setDragContains(activity.browseController.getTotalSize());
		// The toggle result is returned, reporting whether the long press was consumed.
		return result;
	}
}
