/*
 * Undoes ShowProgressRunnable: the spinner is reset and hidden, and the device list takes taps
 * again.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

class HideProgressRunnable implements Runnable {

    final BluetoothActivity activity;

    HideProgressRunnable(BluetoothActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadingSpinner.reset();
        activity.loadingSpinner.setVisibility(View.GONE);
        activity.deviceList.setEnabled(true);
    }
}
