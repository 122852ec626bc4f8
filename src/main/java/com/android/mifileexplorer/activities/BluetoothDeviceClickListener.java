/*
 * Starts sending files to the tapped device on a new worker thread, so the UI thread is not
 * blocked while DeviceConnectRunnable looks up the item and calls sendFiles.
 */
package com.android.mifileexplorer.activities;

import android.view.View;
import android.widget.AdapterView;

class BluetoothDeviceClickListener implements AdapterView.OnItemClickListener {

    final BluetoothActivity activity;

    BluetoothDeviceClickListener(BluetoothActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The new thread replaces the reference in activity.workerThread; an earlier thread is not
        // stopped here.
        activity.workerThread = new Thread(new DeviceConnectRunnable(this, parent, position));
        activity.workerThread.start();
    }
}
