package com.android.mifileexplorer;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
	RetryClickListener(OperationDialogRunnable retryListener) {
		this.owner = retryListener;
	}

	@Override
	public void onClick(View v) {
		// The button stays disabled while refreshNotification runs on this thread.
		v.setEnabled(false);
		this.owner.listener.browseActivity.getThreadManager().refreshNotification(this.owner.operation);
		v.setEnabled(true);
	}

	final OperationDialogRunnable owner;
}
