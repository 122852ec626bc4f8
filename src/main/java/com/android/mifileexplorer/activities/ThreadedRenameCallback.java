/*
 * Validator that renames on a separate thread but waits for it: RenameRunnable reports success
 * through the view's input_text tag, and on success a DelayedRefreshRunnable is queued 300 ms
 * later.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.archive.FtpSessionProvider;
import com.android.mifileexplorer.dialog.TextInputValidator;
import com.android.miwidgets.BrowseListView;

class ThreadedRenameCallback implements TextInputValidator {

    final FtpSessionProvider item;
    final BrowseListView dialog;
    final BrowseActivity activity;

    ThreadedRenameCallback(BrowseActivity activity, FtpSessionProvider item, BrowseListView dialog) {
        this.activity = activity;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public boolean validate(View view, String result) {
        boolean isRenamed = false;
        // The reset to false means a failed attempt is not read as an earlier call's success.
        view.setTag(R.id.input_text, false);
        Thread t = new Thread(new RenameRunnable(this, result, view));
        t.start();
        try {
            // join blocks the calling thread until RenameRunnable ends; if it is interrupted, the
            // tag is read as it stands.
            t.join();
        } catch (InterruptedException e) {
            /* ignored */
        }

        if((Boolean)view.getTag(R.id.input_text)) {
            isRenamed = true;
            dialog.handler.removeCallbacksAndMessages(null);
            dialog.handler.postDelayed(new DelayedRefreshRunnable(this), 300);
        }
        return isRenamed;
    }
}
