/*
 * Cancel action of the update dialog: a click switches off automatic update checks in the
 * settings.
 */
package com.android.mifileexplorer.fileops;

import android.view.View;

import com.android.mifileexplorer.AppImpl;

final class DismissUpdateListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		AppImpl.settings.setAutoUpdate(false);
	}
}
