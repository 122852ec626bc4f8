package com.android.mifileexplorer;

import android.view.View;

import com.android.mifileexplorer.dialog.TextInputValidator;
import com.android.mifileexplorer.settings.PathUtils;

/**
 * Applies a rename or new name from the input dialog.
 */
class RenameListener implements TextInputValidator {
	final BrowseController owner;
	final String name;
	final boolean isFolder;
	final String path;

	RenameListener(BrowseController owner, String name, boolean isFolder,
			String path) {
		this.owner = owner;
		this.name = name;
		this.isFolder = isFolder;
		this.path = path;
	}

	@Override
	public boolean validate(View view, String newName) {
		PathUtils.createShortcut(owner.activity, this.name, newName,
				this.isFolder ? "" : PathUtils.getFileExtension(this.path), this.isFolder);
		owner.clearSelection();
		PathUtils.showToast(owner.activity, R.string.done);
		// Returning true accepts the input, whatever the outcome.
		return true;
	}
}
