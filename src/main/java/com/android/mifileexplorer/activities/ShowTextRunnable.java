/*
 * Hands loaded text to the editor: progress is hidden, the text is set while the editor's own text
 * watcher is detached, and the editor is shown.
 */
package com.android.mifileexplorer.activities;

import android.text.TextUtils;
import android.view.View;

class ShowTextRunnable implements Runnable {

    final String text;
    final FileLoadRunnable watcher;

    ShowTextRunnable(FileLoadRunnable watcher, String text) {
        this.watcher = watcher;
        this.text = text;
    }

    @Override
    public void run() {
        watcher.editor.setProgressVisible(false);
        // A reload (charset change) must not report its setText as an edit either.
        watcher.editor.editor.removeTextChangedListener(watcher.editor);
        // Null or empty text leaves the current content in place.
        if (!TextUtils.isEmpty(text)) {
            watcher.editor.editor.setText(text);
        }
        // Re-adding the watcher after setText means later typing is reported as changes again.
        watcher.editor.editor.addTextChangedListener(watcher.editor);
        watcher.editor.editor.setVisibility(View.VISIBLE);
        watcher.editor.registerMediaReceiver();
    }
}
