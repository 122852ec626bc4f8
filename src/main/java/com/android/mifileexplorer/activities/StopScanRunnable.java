package com.android.mifileexplorer.activities;

class StopScanRunnable implements Runnable {

    final DeviceDiscoveryListener listener;

    StopScanRunnable(DeviceDiscoveryListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Ends the loading state once the scan reports it is finished.
        listener.activity.setLoading(false);
    }
}
