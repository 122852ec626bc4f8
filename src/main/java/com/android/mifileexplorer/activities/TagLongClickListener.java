package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.mifileexplorer.settings.PathUtils;

/**
 * Listener for long tapping on a view with tag attribute
 * Tooltip toast bubble is shown
 */
class TagLongClickListener implements View.OnLongClickListener {
	
	final ServerConfigActivity settingsActivity;
	
	TagLongClickListener(ServerConfigActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}
	

	@Override
	public boolean onLongClick(View v) {
	
		// The view's tag is used as the toast text.
		PathUtils.showToast(settingsActivity, v.getTag());
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
