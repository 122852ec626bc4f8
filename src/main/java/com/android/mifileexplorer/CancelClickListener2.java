/*
 * Cancel button for the open-file progress dialog: it disables itself and sets the shared
 * IntentLauncher.cancelled flag, which ProgressCallback3 checks on its next progress report.
 */
package com.android.mifileexplorer;

import android.view.View;

class CancelClickListener2 implements View.OnClickListener {
	CancelClickListener2(ProgressDialogShower owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		v.setEnabled(false);
		IntentLauncher.cancelled = true;
	}

	final ProgressDialogShower owner;
}
