/*
 * Turns on BrowseActivity's progress display for the given BrowseListView through
 * setProgressVisible(dialog, true), on whichever thread runs it.
 */
package com.android.mifileexplorer.activities;

import com.android.miwidgets.BrowseListView;

class ShowMenuRunnable implements Runnable {
    final BrowseActivity activity;
    final BrowseListView dialog;

    ShowMenuRunnable(BrowseActivity activity, BrowseListView dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        activity.setProgressVisible(dialog, true);
    }
}
