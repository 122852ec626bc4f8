/*
 * Click handler that first disables the tapped view, so it can't fire again, and then clears the
 * browse controller's selection.
 */
package com.android.mifileexplorer;

import android.view.View;

class DisableAndRunClickListener implements View.OnClickListener {
    final BrowseController browser;

    DisableAndRunClickListener(BrowseController browseController) {
        this.browser = browseController;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        view.setEnabled(false);
        this.browser.clearSelection();
    }
}
