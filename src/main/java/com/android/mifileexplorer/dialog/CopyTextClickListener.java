/*
 * Copies a TextView's current text to the clipboard and shows a confirmation toast, using the
 * dialog only for its Context.
 */
package com.android.mifileexplorer.dialog;

import android.view.View;
import android.widget.TextView;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.settings.PathUtils;

class CopyTextClickListener implements View.OnClickListener {

    final FileInfoDialog dialog;
    final TextView view;

    CopyTextClickListener(FileInfoDialog dialog, TextView view) {
        this.dialog = dialog;
        this.view = view;
    }

    public void onClick(View v) {
        // The cast requires the view's text to be a String; a styled CharSequence would fail the
        // cast.
        PathUtils.copyToClipboard((String) view.getText());
        PathUtils.showToast(dialog.getContext(), R.string.text_copied);
    }

}
