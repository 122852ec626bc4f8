package com.android.mifileexplorer;

import android.view.View;

import com.android.mifileexplorer.dialog.ItemClickCallback;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.dialog.MessageDialog;
import com.android.miwidgets.BrowseListView;

import java.util.List;

class DialogItemClickListener implements ItemClickCallback {
	final BrowseController owner;
	final MessageDialog dialog;
	final BrowseListView listView;
	final List items;

	DialogItemClickListener(BrowseController owner, MessageDialog dialog,
			BrowseListView listView, List items) {
		this.owner = owner;
		this.dialog = dialog;
		this.listView = listView;
		this.items = items;
	}

	@Override
	public void onItemClick(View view, int position) {
		// The dialog closes before the menu action runs. The position must index the same list
		// that the dialog shows.
		dialog.dismiss();
		owner.handleMenuItem(listView, ((ListItem) items
				.get(position)).getId());
	}
}
