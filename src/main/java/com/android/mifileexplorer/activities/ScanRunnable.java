package com.android.mifileexplorer.activities;

class ScanRunnable implements Runnable {

    final BluetoothActivity activity;

    ScanRunnable(BluetoothActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Scanning starts through registerMediaReceiver, the same as the scan menu item.
        activity.registerMediaReceiver();
    }
}
