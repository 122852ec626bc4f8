/*
 * Runs UpdateChecker.checkForUpdate for BrowseActivity on whichever thread runs this Runnable.
 */
package com.android.mifileexplorer.activities;

import com.android.mifileexplorer.fileops.UpdateChecker;

class RefreshListRunnable implements Runnable {

    final BrowseActivity activity;

    RefreshListRunnable(BrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UpdateChecker.checkForUpdate(activity);
    }
}
