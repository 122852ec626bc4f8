/*
 * Handles a long click by comparing the hash with clipboard text after removing spaces, tabs and
 * line breaks, and shows a match or mismatch toast. Returning true consumes the click. Empty
 * clipboard text always counts as a mismatch.
 */
package com.android.mifileexplorer.dialog;

import android.text.TextUtils;
import android.view.View;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.settings.PathUtils;

class HashLongClickListener implements android.view.View.OnLongClickListener {
	final FileInfoDialog owner;
	final String hash;
	
	HashLongClickListener(FileInfoDialog owner, String hash) {
		this.owner = owner;
		this.hash = hash;
	}
	@Override
	public boolean onLongClick(View v) {
		CharSequence systemHash = PathUtils.getClipboardText();
		if (!TextUtils.isEmpty(systemHash)) {
			systemHash = systemHash.toString().replace(" ", "").replace("\t", "").replace("\n", "").replace("\r", "");
		}
		PathUtils.showToast(owner.getContext(), hash.equals(systemHash) ? R.string.hash_match : R.string.hash_not_match);
		return true;
	}
	
}
