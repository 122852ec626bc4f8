package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.dialog.ItemClickCallback;
import com.android.mifileexplorer.settings.PathUtils;

/**
 * Listener for various reset actions
 */
class ResetActionListener implements ItemClickCallback {
	
	final PreferenceActivity activity;
	
	ResetActionListener(PreferenceActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onItemClick(View v, int position) {
		
		try {
			
			switch (position) {
			
			// Position 0 clears everything: settings, bookmarks (flag true), server settings and
			// the packages table.
			case 0:
				AppImpl.settings.setSettingsData(null);
				AppImpl.bookmarks.resetBookmarks(null, true);
				ServerConfigActivity.clearServerSettings();
				AppImpl.bookmarks.delete("packages", null, null);
				break;
			
			case 1:
				AppImpl.settings.setSettingsData(null);
				break;
			
			case 2:
				AppImpl.bookmarks.resetBookmarks(null, false);
				break;
				
			case 3:
				ServerConfigActivity.clearServerSettings();
				break;
				
			case 4:
				AppImpl.bookmarks.delete("packages", null, null);
				break;
				
			// Position 5 registers the media receiver again instead of clearing data.
			case 5:
				PreferenceActivity.registerMediaReceiver();
				break;
			}

			/*
			 * If all data was reset, then reset settings as well
			 */
			if (position == 0) {

				// These fixed flag values are written after the clears above have run.
				AppImpl.settings.setDefaultOffFlag(false);
				AppImpl.settings.setDefaultOnFlag(true);
				AppImpl.settings.setPrimaryToggle(false);
				AppImpl.settings.setSecondaryToggle(true);
			}
			
			PathUtils.showAppToast(R.string.done);
			
		} catch (Exception ex) {

			ex.printStackTrace();
			
			PathUtils.showAppToast(R.string.failed);
		}
	}

}
