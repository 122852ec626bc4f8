/*
 * OK action of the update dialog: opens a view intent on the update's link when its auto flag is
 * set, and on its site otherwise.
 */
package com.android.mifileexplorer.fileops;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.util.UriUtils;

final class OpenUpdateListener implements View.OnClickListener {
	final UpdateInfo update;
	final Activity activity;

	OpenUpdateListener(Activity $activity, UpdateInfo update) {
		activity = $activity;
		this.update = update;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				update.auto ? UriUtils.toUri(update.link) : UriUtils
						.toUri(update.site)));
	}
}
