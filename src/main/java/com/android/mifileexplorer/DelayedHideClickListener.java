package com.android.mifileexplorer;

import android.view.View;

/**
 * Closes the drawer, then clears the pick result 400 ms later.
 */
class DelayedHideClickListener implements View.OnClickListener {
    final BrowseController browser;

    DelayedHideClickListener(BrowseController browseController) {
        this.browser = browseController;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.browser.drawer.animateToState(true, false);
        // Posted through the pager view, so the storage list opens on the UI thread after the close has
        // started.
        this.browser.getPager().postDelayed(new DelayedClearRunnable(this), 400);
    }
}
