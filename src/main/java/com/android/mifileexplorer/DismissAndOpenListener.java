package com.android.mifileexplorer;

import android.view.View;

import com.android.mifileexplorer.dialog.BaseDialog;
import com.android.mifileexplorer.dialog.ListItem;

/**
 * The clicked view's tag must hold the dialog, or the cast fails.
 */
class DismissAndOpenListener implements View.OnClickListener {
	final BrowseController owner;
	final ListItem item;

	DismissAndOpenListener(BrowseController owner, ListItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onClick(View view) {
		((BaseDialog) view.getTag()).dismiss();
		this.owner.confirmRemoveBookmark(this.owner.getCurrentView(), this.item);
	}
}
