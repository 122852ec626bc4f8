/*
 * Makes the exit view of the preferences page act like the back key; clicks from views with other
 * ids do nothing.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.mifileexplorer.R;

/**
 * Listener for simple button click
 */
class ExitClickListener implements View.OnClickListener {

	final PreferenceActivity activity;
	
	ExitClickListener(PreferenceActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {
		
		case R.id.exit:
			activity.onBackPressed();
			break;
		
		}
	}

}
