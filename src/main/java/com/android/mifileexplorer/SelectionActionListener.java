package com.android.mifileexplorer;

import android.view.View;

import java.util.Set;

/**
 * Hands the selection set, not a copy, to the share-link task.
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
		this.owner.runAsync(this.selection);
	}
}
