/*
 * Handles a pick in the "open as" type list. The row position selects a MIME type, and after the
 * type dialog is dismissed a VIEW intent for the file URI, with that type and a realPath extra,
 * goes to IntentLauncher's chooser.
 */
package com.android.mifileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.mifileexplorer.dialog.ItemClickCallback;
import com.android.mifileexplorer.dialog.MessageDialog;

final class OpenWithListener implements ItemClickCallback {
	OpenWithListener(Uri file, String realPath, MessageDialog dialog, Activity activity) {
		this.uri = file;
		this.path = realPath;
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onItemClick(View v, int pos) {
		String type;
		switch (pos) {
			case 3:
				type = "image/*";
				break;
			case 4:
				type = "application/zip";
				break;
			case 2:
				type = "video/*";
				break;
			case 1:
				type = "audio/*";
				break;
			case 0:
				type = "text/plain";
				break;
			default:
				type = "*/*";
				break;
		}
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(this.uri, type);
		intent.putExtra("realPath", this.path);
		intent.setFlags(268435456);
		this.dialog.dismiss();
		IntentLauncher.showChooser(this.activity, intent, null, null, null, null, R.string.open_with);
	}

	final Uri uri;
	final String path;
	final MessageDialog dialog;
	final Activity activity;
}
