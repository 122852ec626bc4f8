/*
 * Long-press handler that only shows a toast with the lock string, then returns true so the press
 * counts as handled.
 */
package com.android.mifileexplorer;

import android.view.View;

import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.settings.PathUtils;

class LockLongClickListener implements View.OnLongClickListener {
    final BrowseController browser;

    LockLongClickListener(BrowseController browseController) {
        this.browser = browseController;
    }

    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View view) {
        PathUtils.showToast(this.browser.activity, AppStrings.getPlainString(R.string.lock));
        return true;
    }
}
