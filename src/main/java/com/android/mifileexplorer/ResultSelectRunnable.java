package com.android.mifileexplorer;

import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.dialog.BaseDialog;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.BrowseListView;

class ResultSelectRunnable implements Runnable {
	final BrowseController owner;
	final FileItem item;
	final BrowseListView listView;
	final ItemListController adapter;
	final BaseDialog dialog;

	ResultSelectRunnable(BrowseController owner, FileItem item,
			BrowseListView listView, ItemListController adapter,
			BaseDialog dialog) {
		this.owner = owner;
		this.item = item;
		this.listView = listView;
		this.adapter = adapter;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		if (item == null) {
			PathUtils.showToast(owner.activity, R.string.failed);
		} else {
			listView.setSelection(adapter.indexOfItem(item));
		}
		// A null dialog is allowed and is simply skipped.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
