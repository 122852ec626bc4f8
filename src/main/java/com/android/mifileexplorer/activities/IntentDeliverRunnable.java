/*
 * Holds an action and an intent captured by ActivityBroadcastReceiver, and hands both to that
 * receiver's activity through handleIntent on whichever thread runs it.
 */
package com.android.mifileexplorer.activities;

import android.content.Intent;

class IntentDeliverRunnable implements Runnable {
    final String action;
    final Intent intent;
    final ActivityBroadcastReceiver dispatcher;

    IntentDeliverRunnable(ActivityBroadcastReceiver dispatcher, String action, Intent intent) {
        this.dispatcher = dispatcher;
        this.action = action;
        this.intent = intent;
    }

    @Override
    public void run() {
        dispatcher.activity.handleIntent(action, intent);
    }
}
