package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.mifileexplorer.settings.PathUtils;

/**
 * Listener for long tapping on a view with tag attribute
 * Tooltip toast bubble is shown
 */
class TagToastLongClickListener implements View.OnLongClickListener {
	
	final PreferenceActivity activity;
	
	TagToastLongClickListener(PreferenceActivity activity) {
		this.activity = activity;
	}
	

	@Override
	public boolean onLongClick(View v) {
	
		// The view's tag is used as the toast text.
		PathUtils.showToast(activity, v.getTag());
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
