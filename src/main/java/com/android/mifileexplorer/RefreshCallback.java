package com.android.mifileexplorer;

import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.dialog.PermissionCallback;
import com.android.miwidgets.BrowseListView;

/**
 * Marks each changed file as checked, then redraws once when the batch ends.
 */
class RefreshCallback implements PermissionCallback {
	final BrowseController owner;
	final ItemListController adapter;
	final BrowseListView listView;

	RefreshCallback(BrowseController owner,
			ItemListController adapter, BrowseListView listView) {
		this.owner = owner;
		this.adapter = adapter;
		this.listView = listView;
	}

	@Override
	public void onFileChanged(FileItem fileItem) {
		// Set before onItemChecked so the item can be checked.
		fileItem.selectable = true;
		this.adapter.onItemChecked(fileItem, true);
	}

	@Override
	public void onFinished() {
		// One redraw at the end instead of one per file.
		this.listView.invalidateViews();
		this.owner.clearSelection();
	}
}
