/*
 * Worker-thread body for BluetoothDeviceClickListener: it reads the ScanResult at the tapped
 * position from the list adapter and passes it to BluetoothActivity.sendFiles.
 */
package com.android.mifileexplorer.activities;

import android.widget.AdapterView;

import com.android.mifileexplorer.scan.ScanResult;

class DeviceConnectRunnable implements Runnable {

    final AdapterView<?> view;
    final int position;
    final BluetoothDeviceClickListener owner;

    DeviceConnectRunnable(BluetoothDeviceClickListener owner, AdapterView<?> view, int position) {
        this.owner = owner;
        this.view = view;
        this.position = position;
    }

    @Override
    public void run() {
        // The adapter is read when the thread runs, not at tap time, so the item must still sit at
        // that position.
        ScanResult device = (ScanResult) view.getAdapter().getItem(position);
        owner.activity.sendFiles(device);
    }
}
