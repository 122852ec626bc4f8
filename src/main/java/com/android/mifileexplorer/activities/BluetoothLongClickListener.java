/*
 * Shows the long-pressed view's tag as a toast in BluetoothActivity.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.mifileexplorer.settings.PathUtils;

class BluetoothLongClickListener implements View.OnLongClickListener {

    final BluetoothActivity activity;

    BluetoothLongClickListener(BluetoothActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        PathUtils.showToast(activity, v.getTag());
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
