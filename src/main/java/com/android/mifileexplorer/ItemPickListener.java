package com.android.mifileexplorer;

import android.view.View;

import com.android.mifileexplorer.dialog.ItemClickCallback;
import com.android.mifileexplorer.dialog.ListItem;

import java.util.List;

/**
 * extra 0 of each item holds the folder path to open.
 */
class ItemPickListener implements ItemClickCallback {
	final BrowseController owner;
	final List items;

	ItemPickListener(BrowseController owner, List items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public void onItemClick(View view, int position) {
		this.owner.browseTo(this.owner.getCurrentView(), (String) ((ListItem) this.items.get(position)).getExtra(0));
	}
}
