/*
 * Calls registerMediaReceiver on the FileLoadRunnable's editor, then shows the given message there
 * as a toast; ShowTextRunnable ends with the same receiver call.
 */
package com.android.mifileexplorer.activities;

import com.android.mifileexplorer.settings.PathUtils;

class ShowMessageRunnable implements Runnable {

    final String message;
    final FileLoadRunnable watcher;

    ShowMessageRunnable(FileLoadRunnable watcher, String message) {
        this.watcher = watcher;
        this.message = message;
    }

    @Override
    public void run() {
        watcher.editor.registerMediaReceiver();
        PathUtils.showToast(watcher.editor, message);
    }
}
