/*
 * Shows the long-pressed view's tag as a toast in TextReaderActivity.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.mifileexplorer.settings.PathUtils;

class ReaderLongClickListener implements View.OnLongClickListener {

	final TextReaderActivity activity;

	ReaderLongClickListener(TextReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		PathUtils.showToast(activity, v.getTag());
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
