/*
 * Routes TextReaderActivity's clicks by view id: the menu view shows the reader menu, the exit
 * view acts like the Back key, and any other id is ignored.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.mifileexplorer.R;

class ReaderClickListener implements View.OnClickListener {

	final TextReaderActivity activity;

	ReaderClickListener(TextReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
            case R.id.menu:
                activity.showMenu();
                break;

            case R.id.exit:
                activity.onBackPressed();
                break;
		}
	}
}
