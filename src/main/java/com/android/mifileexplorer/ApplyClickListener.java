package com.android.mifileexplorer;

import android.view.View;

class ApplyClickListener implements View.OnClickListener {
	ApplyClickListener(OperationDialogRunnable pauseListener) {
		this.owner = pauseListener;
	}

	@Override
	public void onClick(View v) {
		v.setEnabled(false);
		this.owner.listener.browseActivity.getThreadManager().togglePause(this.owner.operation.bufferSize, false);
		// Reads paused after togglePause, so the dialog shows the updated state.
		this.owner.listener.browseActivity.getThreadManager().getOperationDialog().setPaused(this.owner.operation.paused);
		v.setEnabled(true);
	}

	final OperationDialogRunnable owner;
}
