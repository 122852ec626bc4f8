/*
 * Adds one discovered scan result to BluetoothActivity's device adapter; DeviceDiscoveryListener
 * posts it with runOnUiThread, so the adapter changes on the UI thread.
 */
package com.android.mifileexplorer.activities;

import com.android.mifileexplorer.scan.ScanResult;

class AddDeviceRunnable implements Runnable {

    final DeviceDiscoveryListener listener;
    final ScanResult device;

    AddDeviceRunnable(DeviceDiscoveryListener listener, ScanResult device) {
        this.listener = listener;
        this.device = device;
    }

    @Override
    public void run() {
        listener.activity.deviceAdapter.add(device);
    }
}
