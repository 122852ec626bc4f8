/*
 * Wraps a ProgressListener so that progress reports from a progress-tracking input stream reach
 * the caller's listener, or are dropped when it is null.
 */
package com.android.mifileexplorer.archive;

import com.android.progress.ProgressListener;

class ProgressForwarder extends ProgressListener {

    final ZipArchive owner;

    final ProgressListener listener;

    ProgressForwarder(ZipArchive owner, ProgressListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onProgress(long progress, long total) {
        if (listener != null)
            listener.onProgress(progress, total);
    }
}
