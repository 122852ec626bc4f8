/*
 * Click listener for a list whose entries are ListItem objects: it maps the clicked position to
 * the entry in its list and passes that entry's id to BarController.onTopMenuItemClicked.
 */
package com.android.mifileexplorer;

import android.view.View;
import android.widget.AdapterView;

import com.android.mifileexplorer.dialog.ListItem;

import java.util.List;

/**
 * Forwards click events
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {
	final BarController owner;
	final List list;
	
	ListItemClickListener(
			BarController owner, List list) {
		this.owner = owner;
		this.list = list;
	}
	
	@Override
	public void onItemClick(
			AdapterView<?> parent, View view, int position, long id) {
		owner.onTopMenuItemClicked(
				((ListItem) list.get(position)).getId());
	}
}
