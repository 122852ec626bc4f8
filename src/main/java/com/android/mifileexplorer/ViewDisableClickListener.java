package com.android.mifileexplorer;

import android.view.View;

/**
 * Disables the clicked view before clearing the selection, so it stops taking clicks.
 */
class ViewDisableClickListener implements View.OnClickListener {
	final BrowseController owner;

	ViewDisableClickListener(BrowseController owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		view.setEnabled(false);
		this.owner.clearSelection();
	}
}
