/*
 * Worker-thread body for openFile. It clears the shared cancelled flag, posts the progress dialog,
 * runs the download and intent build on this thread, then posts the dismissal. Both posts go
 * through runOnUiThread, so the dismissal is queued after the show.
 */
package com.android.mifileexplorer;

import android.app.Activity;

final class OpenFileTask implements Runnable {
    final Activity activity;
    final FileItem file;
    final boolean remember;
    final boolean chooser;

    OpenFileTask(Activity activity, FileItem file, boolean remember, boolean chooser) {
        this.activity = activity;
        this.file = file;
        this.remember = remember;
        this.chooser = chooser;
    }

    @Override
    public void run() {
        IntentLauncher.cancelled = false;
        this.activity.runOnUiThread(new ProgressDialogShower(this));
        IntentLauncher.openFileInBackground(this.activity, this.file, this.remember, this.chooser);
        this.activity.runOnUiThread(new DismissProgressRunnable(this));
    }
}
