package com.android.mifileexplorer.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by FTPServerService for ACTION_MEDIA_UNMOUNTED: the storage it serves is gone, so
 * the server is shut down.
 */
final class FtpMediaReceiver extends BroadcastReceiver {
	final FTPServerService service;

	FtpMediaReceiver(FTPServerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.service.shutdown();
	}
}
