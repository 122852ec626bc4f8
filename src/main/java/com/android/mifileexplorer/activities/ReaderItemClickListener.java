/*
 * Handles picks from TextReaderActivity's popup menu: the charset entry opens the charset dialog,
 * and the popup closes after any pick.
 */
package com.android.mifileexplorer.activities;

import android.view.View;
import android.widget.AdapterView;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.dialog.ListItem;

class ReaderItemClickListener implements AdapterView.OnItemClickListener {

    final TextReaderActivity activity;

    ReaderItemClickListener(TextReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListItem listItem = (ListItem) parent.getAdapter().getItem(position);
        // Items are matched by their ListItem id, which holds a string resource id; an id other
        // than R.string.charset does nothing.
        switch (listItem.getId()) {
            case R.string.charset:
                activity.showCharsetDialog();
                break;
        }
        activity.menuPopup.dismiss();
    }
}
