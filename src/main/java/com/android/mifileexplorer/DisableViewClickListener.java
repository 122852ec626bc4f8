/*
 * Click handler that only disables the tapped view, so later taps on it do nothing until something
 * enables it again.
 */
package com.android.mifileexplorer;

import android.view.View;

class DisableViewClickListener implements View.OnClickListener {
    final BrowseController browser;

    DisableViewClickListener(BrowseController browseController) {
        this.browser = browseController;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        view.setEnabled(false);
    }
}
