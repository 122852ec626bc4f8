/*
 * Copies the SHA-1 string shown in the info dialog to the clipboard on tap and shows a
 * confirmation toast.
 */
package com.android.mifileexplorer.dialog;

import android.view.View;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.settings.PathUtils;

class Sha1CopyClickListener implements View.OnClickListener {

    final FileInfoDialog dialog;
    final String text;

    Sha1CopyClickListener(FileInfoDialog fileinfodialog, String s) {
        dialog = fileinfodialog;
        text = s;
    }

    public void onClick(View v) {
        PathUtils.copyToClipboard(text);
        PathUtils.showToast(dialog.getContext(), R.string.text_copied);
    }

}
