/*
 * Checks a startup password by hashing the UTF-8 bytes of the entered text with HashUtils and
 * comparing the result with the stored hash. With no stored hash, the entry is saved as the new
 * password and accepted.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.util.HashUtils;
import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.dialog.TextInputValidator;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.BrowseListView;

class ValidatedInputCallback implements TextInputValidator {
	final BrowseActivity activity;
	final BrowseListView itemView;
	final String path;

	ValidatedInputCallback(final BrowseActivity activity, final BrowseListView itemView, final String path) {
		this.activity = activity;
		this.itemView = itemView;
		this.path = path;
	}

	@Override
	public boolean validate(final View view, final String text) {
		final String hashed = HashUtils.hash(PathUtils.getBytesSafe(text, "UTF-8"));
		if (AppImpl.settings.getStartupPass() == null)
			AppImpl.settings.setStartupPass(hashed);
		else if (!hashed.equals(AppImpl.settings.getStartupPass())) {
			// A mismatch shows a failed toast and returns false, leaving the app locked.
			PathUtils.showToast(Integer.valueOf(R.string.failed));
			return false;
		}
		// On success the app is marked unlocked and the requested path opens in the list view.
		AppImpl.unlocked = true;
		activity.browseController.openFolderInTab(itemView, path);
		return true;
	}
}
