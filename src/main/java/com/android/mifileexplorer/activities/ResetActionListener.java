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
				AppImpl.settings.setStartupPass(null);
				AppImpl.bookmarks.resetBookmarks(null, true);
				ServerConfigActivity.clearServerSettings();
				AppImpl.bookmarks.delete("packages", null, null);
				break;
			
			case 1:
				AppImpl.settings.setStartupPass(null);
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
				
			// Position 5 exports the settings to a .micfg file (the export method is named
			// registerMediaReceiver) instead of clearing data.
			case 5:
				PreferenceActivity.registerMediaReceiver();
				break;
			}

			/*
			 * If all data was reset, then reset settings as well
			 */
			if (position == 0) {

				// These fixed flag values are written after the clears above have run.
				AppImpl.settings.setOpenDrawerAnywhere(false);
				AppImpl.settings.setShowBookmarkIcons(true);
				AppImpl.settings.setKillApp(false);
				AppImpl.settings.setLeaveMediaStore(true);
			}
			
			PathUtils.showToast(R.string.done);
			
		} catch (Exception ex) {

			ex.printStackTrace();
			
			PathUtils.showToast(R.string.failed);
		}
	}

}
