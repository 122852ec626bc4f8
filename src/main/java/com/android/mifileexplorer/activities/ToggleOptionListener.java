/*
 * Flips one boolean setting per list position: 0 toggles the kill-app option and 1 the
 * leave-media-store option. Any other position changes nothing yet still shows the done toast,
 * while an exception from the settings shows a failure toast instead.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.dialog.ItemClickCallback;
import com.android.mifileexplorer.settings.PathUtils;

/**
 * Listener for toggling boolean options
 */
class ToggleOptionListener implements ItemClickCallback {
	
	final PreferenceActivity activity;
	
	ToggleOptionListener(PreferenceActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onItemClick(View v, int position) {
	
		try {
			
			switch (position) {
			
			case 0:
				AppImpl.settings.setKillApp(!AppImpl.settings.isKillApp());
				break;
			
			case 1:
				AppImpl.settings.setLeaveMediaStore(!AppImpl.settings.isLeaveMediaStore());
				break;
			}

			PathUtils.showToast(R.string.done);
			
		} catch (Exception ex) {

			ex.printStackTrace();
			
			PathUtils.showToast(R.string.failed);
		}
	}
	
}
