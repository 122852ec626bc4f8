package com.android.mifileexplorer.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by HTTPServerService for ACTION_MEDIA_UNMOUNTED: the storage it serves is gone, so
 * the server is shut down.
 */
final class HttpMediaReceiver extends BroadcastReceiver {
	final HTTPServerService service;

	HttpMediaReceiver(HTTPServerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.service.shutdown();
	}
}
