/*
 * Text-input callback for opening a file. The entered text is handed, with the captured file and
 * flags, to an OpenRunnable posted on the UI thread. It returns true in every case, so any input
 * is accepted.
 */
package com.android.mifileexplorer;

import android.view.View;

import com.android.mifileexplorer.dialog.TextInputValidator;

class OpenCallback implements TextInputValidator {
    final BrowseController browser;
    final FileItem file;
    final boolean remember;
    final boolean chooser;

    OpenCallback(BrowseController BrowseController, FileItem fileItem, boolean z, boolean z2) {
        this.browser = BrowseController;
        this.file = fileItem;
        this.remember = z;
        this.chooser = z2;
    }

    @Override // com.android.mifileexplorer.dialog.TextInputValidator
    public boolean validate(View view, String str) {
        this.browser.activity.runOnUiThread(new OpenRunnable(this, str));
        return true;
    }
}
