/*
 * Routes clicks on BluetoothActivity's views by id: the menu view opens the popup menu and the
 * exit view acts like the Back key.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.mifileexplorer.R;

class BluetoothClickListener implements View.OnClickListener {

    final BluetoothActivity activity;

    BluetoothClickListener(BluetoothActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any other id falls through the switch, so the click does nothing.
        switch(v.getId()) {
            case R.id.menu:
                activity.showPopupMenu();
                break;

            case R.id.exit:
                activity.onBackPressed();
                break;
        }
    }
}
