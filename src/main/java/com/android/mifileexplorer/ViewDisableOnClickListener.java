/*
 * Disables the clicked view on each click and does nothing else, so a second press has no effect;
 * this class never reads the stored controller.
 */
package com.android.mifileexplorer;

import android.view.View;

final class ViewDisableOnClickListener implements View.OnClickListener {
    final BrowseController browser;
    
    ViewDisableOnClickListener(BrowseController bc) {
        this.browser = bc;
    }
    
    @Override
    public void onClick(View view) {
        view.setEnabled(false);
    }
}
