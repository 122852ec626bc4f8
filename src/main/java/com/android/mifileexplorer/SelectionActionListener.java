package com.android.mifileexplorer;

import android.view.View;

import java.util.Set;

/**
 * Sends the selection set, not a copy, to the delete confirmation.
 */
class SelectionActionListener implements View.OnClickListener {
	final BrowseController owner;
	final Set selection;

	SelectionActionListener(BrowseController owner, Set selection) {
		this.owner = owner;
		this.selection = selection;
	}

	@Override
	public void onClick(View view) {
		BrowseController.confirmDelete(this.owner, this.selection);
	}
}
