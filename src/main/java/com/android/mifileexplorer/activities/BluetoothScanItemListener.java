/*
 * Handles picks from BluetoothActivity's popup menu: the scan entry starts scanning through
 * registerMediaReceiver, and the popup closes after any pick.
 */
package com.android.mifileexplorer.activities;

import android.view.View;
import android.widget.AdapterView;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.dialog.ListItem;

class BluetoothScanItemListener implements AdapterView.OnItemClickListener {

    final BluetoothActivity activity;

    BluetoothScanItemListener(BluetoothActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListItem listItem = (ListItem) parent.getAdapter().getItem(position);
        // Items are matched by their ListItem id, which holds a string resource id; an id other
        // than R.string.scan does nothing.
        switch (listItem.getId()) {
            case R.string.scan:
                activity.registerMediaReceiver();
                break;
        }
        activity.popupMenu.dismiss();
    }
}
