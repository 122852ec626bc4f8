/*
 * Applies a charset picked in TextReaderActivity's dialog: when it differs from the stored text
 * encoding, it is saved, the reader state is reset and a NEXT read starts.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.dialog.ItemClickCallback;
import com.android.mifileexplorer.settings.PathUtils;

class CharsetSelectListener2 implements ItemClickCallback {

    final TextReaderActivity activity;

    CharsetSelectListener2(TextReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View v, int position) {
        // position indexes PathUtils.charsetNames, so the dialog list must follow that array's order.
        String charset = PathUtils.charsetNames[position];
        // Picking the charset already in use changes nothing, so the file is not read again.
        if (!AppImpl.settings.getTextEncoding().equals(charset)) {
            AppImpl.settings.setTextEncoding(charset);
            activity.resetState();
            activity.startReading(PageDirection.NEXT);
        }
    }
}
