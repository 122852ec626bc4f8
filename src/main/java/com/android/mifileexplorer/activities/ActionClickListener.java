/*
 * Click handler for a browse dialog action: it has BrowseActivity update the empty state of the
 * given BrowseListView, then disables the clicked view so it takes no further clicks.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.miwidgets.BrowseListView;

class ActionClickListener implements View.OnClickListener {

    final BrowseActivity activity;
    final BrowseListView dialog;

    ActionClickListener(BrowseActivity activity, BrowseListView dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.updateEmptyState(dialog);
        v.setEnabled(false);
    }
}
