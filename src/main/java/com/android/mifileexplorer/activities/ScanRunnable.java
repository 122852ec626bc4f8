package com.android.mifileexplorer.activities;

import android.os.Looper;

class ScanRunnable implements Runnable {

    final BluetoothActivity activity;

    ScanRunnable(BluetoothActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Scanning starts through registerMediaReceiver, the same as the scan menu item. It touches
        // the adapter and views, so from handleIntent's thread it runs again on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(this);
            return;
        }
        activity.registerMediaReceiver();
    }
}
