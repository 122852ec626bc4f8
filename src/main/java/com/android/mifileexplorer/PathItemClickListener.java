package com.android.mifileexplorer;

import android.view.View;
import android.widget.AdapterView;

import com.android.mifileexplorer.dialog.ListItem;
import com.android.miwidgets.BrowseListView;

import java.util.List;

/**
 * Opens the path whose id is stored in the clicked row.
 */
class PathItemClickListener implements AdapterView.OnItemClickListener {
	final BrowseController owner;
	final BrowseListView listView;
	final List items;

	PathItemClickListener(BrowseController owner, BrowseListView listView,
			List items) {
		this.owner = owner;
		this.listView = listView;
		this.items = items;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// position indexes items directly, so items must be in the same order as the displayed
		// rows.
		owner.handleMenuItem(listView, ((ListItem) items
				.get(position)).getId());
	}
}
