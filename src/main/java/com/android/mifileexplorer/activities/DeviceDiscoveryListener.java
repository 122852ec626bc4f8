/*
 * Receives ScanThread callbacks for BluetoothActivity and forwards them to the UI thread: each
 * found device goes through AddDeviceRunnable and the end of a scan through StopScanRunnable.
 */
package com.android.mifileexplorer.activities;

import com.android.mifileexplorer.scan.ScanListener;
import com.android.mifileexplorer.scan.ScanResult;
import com.android.mifileexplorer.scan.ScanThread;

class DeviceDiscoveryListener implements ScanListener {

    final BluetoothActivity activity;

    DeviceDiscoveryListener(BluetoothActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanFinished(ScanThread thread) {
        // Callbacks that arrive once discoveryThread is null or interrupted are dropped, so a
        // stopped scan can no longer add devices or change the loading state.
        if(activity.discoveryThread!=null && !activity.discoveryThread.isInterrupted())
            activity.runOnUiThread(new StopScanRunnable(this));
    }

    @Override
    public void onResultFound(ScanThread thread, ScanResult device) {
        if(activity.discoveryThread!=null && !activity.discoveryThread.isInterrupted())
            activity.runOnUiThread(new AddDeviceRunnable(this, device));
    }
}
