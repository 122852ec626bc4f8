/*
 * Copies a finished MD5 string to the clipboard on tap and confirms with a toast; the string is
 * fixed when showMd5 attaches the listener.
 */
package com.android.mifileexplorer.dialog;

import android.view.View;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.settings.PathUtils;

class Md5CopyClickListener implements View.OnClickListener {

    final FileInfoDialog dialog;
    final String hash;

    Md5CopyClickListener(FileInfoDialog fileinfodialog, String s) {
        dialog = fileinfodialog;
        hash = s;
    }

    public void onClick(View v) {
        PathUtils.copyToClipboard(hash);
        PathUtils.showToast(dialog.getContext(), R.string.text_copied);
    }

}
