package com.android.mifileexplorer;

import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.settings.PathUtils;

/**
 * Disconnects the file system behind the adapter's path off the UI thread.
 */
class DeleteFolderRunnable implements Runnable {
	final BrowseController owner;
	final ItemListController adapter;

	DeleteFolderRunnable(BrowseController owner, ItemListController adapter) {
		this.owner = owner;
		this.adapter = adapter;
	}

	@Override
	public void run() {
		try {
			FileSystemRegistry.getRaw(adapter.getPath()).disconnect();
			// Refreshing tabs touches views, so it is posted to the UI thread.
			owner.activity.runOnUiThread(new RefreshAdaptersRunnable(this));
		} catch (Exception e) {
			// Any failure, including from disconnect, ends with one failure toast.
			PathUtils.showToast(R.string.failed);
		}
	}
}
