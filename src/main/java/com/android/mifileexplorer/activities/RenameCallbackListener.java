/*
 * Input validator that defers the work: each accepted text replaces any pending task on the
 * dialog's handler with a DelayedRenameRunnable that runs 300 ms later.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.mifileexplorer.dialog.TextInputValidator;
import com.android.miwidgets.BrowseListView;

class RenameCallbackListener implements TextInputValidator {

    final BrowseListView dialog;
    final String text;
    final BrowseActivity activity;

    RenameCallbackListener(BrowseActivity activity, BrowseListView dialog, String text) {
        this.activity = activity;
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public boolean validate(View view, String result) {
        // Removing all callbacks first means that, after quick repeated submits, only the last one
        // runs.
        dialog.handler.removeCallbacksAndMessages(null);
        dialog.handler.postDelayed(new DelayedRenameRunnable(this, result), 300);
        return true;
    }
}
