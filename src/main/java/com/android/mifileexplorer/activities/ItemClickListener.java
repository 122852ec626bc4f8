/*
 * Handles a tap on a file list item. It makes the list's panel current and clears the pager's drag
 * info, then either toggles the item's selection or opens it through the browse controller.
 */
package com.android.mifileexplorer.activities;

import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.fileops.LocationType;
import com.android.mifileexplorer.settings.BitmapUtils;
import com.android.mifileexplorer.settings.ViewMode;
import com.android.miwidgets.BrowseListView;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final BrowseActivity activity;
	final BrowseListView itemView;

	ItemClickListener(final BrowseActivity activity, final BrowseListView itemView) {
		this.activity = activity;
		this.itemView = itemView;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
		activity.setCurrentPanel(itemView.getId());
		final ItemListController adapter = (ItemListController) itemView.getAdapter();
		activity.pager.setDragContains(null);
		final FileItem item = adapter.getItemAt(position);
		final Rect r = new Rect();
		v.getHitRect(r);
		// In a row layout, a tap inside the leftmost strip of the item, defaultThumbSize wide,
		// toggles selection instead of opening. For example, with r.left 0 and a size of 48,
		// touchX 20 toggles while touchX 60 takes the normal path; in other layouts the strip
		// check falls through.
		if (itemView.touchX < r.left + BitmapUtils.defaultThumbSize && itemView.touchX >= r.left) {
			// touchX is cleared so the same stored position cannot trigger the strip again.
			itemView.touchX = 0;
			final ViewMode mode = (ViewMode) AppImpl.bookmarks.getEntry(((ItemListController) itemView.getAdapter()).getPath(), LocationType.VIEW);
			if (mode.isRowLayout()) {
				activity.browseController.toggleSelection(itemView, position, false);
				return;
			}
		}
		// In selection mode a normal tap also toggles; otherwise the item is opened.
		if (!activity.browseController.isSelectionMode())
			activity.browseController.onItemClick(itemView, item);
		else
			activity.browseController.toggleSelection(itemView, position, false);
	}
}
