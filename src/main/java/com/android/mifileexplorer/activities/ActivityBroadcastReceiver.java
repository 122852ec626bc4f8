/*
 * Receives broadcasts, drops the app-wide cache, and hands each intent that carries an action to
 * the owning activity on its UI thread through an IntentDeliverRunnable.
 */
package com.android.mifileexplorer.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.mifileexplorer.AppImpl;

/**
 * Broadcast receiver that forwards received intents to a BaseActivity on its UI thread
 */
class ActivityBroadcastReceiver extends BroadcastReceiver {

	final BaseActivity activity;
	
	ActivityBroadcastReceiver(BaseActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Runs for every broadcast, including one with no action, before the action check.
		AppImpl.cacheManager.invalidate();
		
		String action = intent.getAction();
		if (action != null) {
			
			activity.runOnUiThread(new IntentDeliverRunnable(this, action, intent));
		}
	}
}
