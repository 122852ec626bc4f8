/*
 * Puts BluetoothActivity into its busy state: the device list stops taking taps and the loading
 * spinner appears and spins; HideProgressRunnable reverses each step.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

class ShowProgressRunnable implements Runnable {

    final BluetoothActivity activity;

    ShowProgressRunnable(BluetoothActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.deviceList.setEnabled(false);
        activity.loadingSpinner.setVisibility(View.VISIBLE);
        activity.loadingSpinner.startSpinning();
    }
}
