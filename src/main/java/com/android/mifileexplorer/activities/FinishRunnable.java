/*
 * Closes BluetoothActivity with finish(); as a Runnable it can be handed to a thread or a handler.
 */
package com.android.mifileexplorer.activities;

class FinishRunnable implements Runnable {

    final BluetoothActivity activity;

    FinishRunnable(BluetoothActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
