/*
 * On a long tap, compares a computed hash with the clipboard text and shows a match or mismatch
 * toast.
 */
package com.android.mifileexplorer.dialog;

import android.text.TextUtils;
import android.view.View;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.settings.PathUtils;

class HashCompareLongClickListener implements View.OnLongClickListener {

    final FileInfoDialog dialog;
    final String hash;

    HashCompareLongClickListener(FileInfoDialog fileinfodialog, String s) {
        dialog = fileinfodialog;
        hash = s;
    }

    public boolean onLongClick(View v) {
        CharSequence text = PathUtils.getClipboardText();
        // Spaces, tabs and line breaks are stripped, so "ab cd\n" becomes "abcd"; an empty or null
        // clipboard skips this step and never matches a non-empty hash.
        if (!TextUtils.isEmpty(text))
            text = text.toString().replace(" ", "")
                    .replace("\t", "")
                    .replace("\n", "")
                    .replace("\r", "");
        PathUtils.showToast(dialog.getContext(), hash.equals(text) ? R.string.hash_match : R.string.hash_not_match);
        // Returning true consumes the long tap.
        return true;
    }

}
