/*
 * Click handler that turns off the view it receives; a disabled view then stops delivering further
 * clicks.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

/* disables the clicked view */
class DisableOnClickListener implements View.OnClickListener {

    final BrowseActivity activity;

    DisableOnClickListener(BrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.setEnabled(false);
    }
}
