/*
 * Click handler that calls navigateTo on BrowseActivity's browse controller with a null target.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

class SearchClickListener implements View.OnClickListener {

    final BrowseActivity activity;

    SearchClickListener(BrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.browseController.navigateTo((String) null);
    }
}
