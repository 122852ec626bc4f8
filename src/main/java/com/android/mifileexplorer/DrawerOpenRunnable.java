package com.android.mifileexplorer;

import com.android.mifileexplorer.dialog.ListItem;

/**
 * Opens the path in extra 0 of the chosen drawer item.
 */
class DrawerOpenRunnable implements Runnable {
	final DrawerItemClickListener parent;
	final ListItem item;

	DrawerOpenRunnable(DrawerItemClickListener drawerItemClickListener,
			ListItem listItem) {
		this.parent = drawerItemClickListener;
		this.item = listItem;
	}

	@Override
	public void run() {
		// A null item means the drawer was empty, so nothing opens.
		if (this.item != null) {
			this.parent.owner.openPath((String) this.item.getExtra(
					0));
		}
	}
}
