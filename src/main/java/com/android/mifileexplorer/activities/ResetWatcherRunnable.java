/*
 * Shows the editor's progress indicator; ShowTextRunnable hides it again when the loaded text
 * arrives.
 */
package com.android.mifileexplorer.activities;

class ResetWatcherRunnable implements Runnable {

    final FileLoadRunnable watcher;

    ResetWatcherRunnable(FileLoadRunnable watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() {
        watcher.editor.setProgressVisible(true);
    }
}
