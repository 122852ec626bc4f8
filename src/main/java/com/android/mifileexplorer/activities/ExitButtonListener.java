/*
 * Routes clicks on the server settings page: only the view with id exit reacts, acting like the
 * back key, and other ids are ignored.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.mifileexplorer.R;

/**
 * Listener for simple button click
 */
class ExitButtonListener implements View.OnClickListener {

	final ServerConfigActivity settingsActivity;
	
	ExitButtonListener(ServerConfigActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}


	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {
		
		case R.id.exit:
			settingsActivity.onBackPressed();
			break;
		
		}
	}

}
