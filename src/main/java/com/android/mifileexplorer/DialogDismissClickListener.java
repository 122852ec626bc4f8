/*
 * Click handler that first dismisses the given dialog and then opens IntentLauncher's "open as"
 * dialog for the same URI and real path.
 */
package com.android.mifileexplorer;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.android.mifileexplorer.dialog.BaseDialog;

final class DialogDismissClickListener implements View.OnClickListener {
	DialogDismissClickListener(BaseDialog dialog, Activity activity, Uri file, String realPath) {
		this.dialog = dialog;
		this.activity = activity;
		this.uri = file;
		this.path = realPath;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
		IntentLauncher.showOpenAsDialog(this.activity, this.uri, this.path);
	}

	final BaseDialog dialog;
	final Activity activity;
	final Uri uri;
	final String path;
}
