package com.android.mifileexplorer;

import android.view.View;
import android.widget.AdapterView;

import com.android.mifileexplorer.dialog.ListItem;
import com.android.miwidgets.MiDraggableListView;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {
	final BrowseController owner;
	final MiDraggableListView listView;

	DrawerItemClickListener(BrowseController owner,
			MiDraggableListView listView) {
		this.owner = owner;
		this.listView = listView;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		ListItem listItem;
		// An empty adapter yields a null item, which DrawerOpenRunnable then ignores.
		if (this.listView.getAdapter()
				.getCount() > 0) {
			listItem = (ListItem) this.listView.getAdapter()
					.getItem(position);
		} else {
			listItem = null;
		}
		this.owner.drawer.animateToState(true, false);
		this.owner.getCurrentView().handler.postDelayed(new DrawerOpenRunnable(this, listItem), 400);
	}
}
