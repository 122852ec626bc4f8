/*
 * Deletes the cached thumbnail files on its own thread while the handler's thread shows a progress
 * dialog. Every dialog step is posted to owner.handler, so creation, progress and dismissal run in
 * posting order. The dialog's cancel button interrupts this thread, which ends the loop before the
 * next file.
 */
package com.android.mifileexplorer.thumbnail;

import android.app.Activity;

import com.android.mifileexplorer.settings.PathUtils;

import java.io.File;

class CacheCleaner implements Runnable {
    final ThumbnailFiles owner;
    final Activity activity;
    
    CacheCleaner(final ThumbnailFiles owner, final Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }
    
    @Override
    public void run() {
        final Thread currentThread = Thread.currentThread();
        // Discards anything still pending on the handler before the new dialog is posted.
        this.owner.handler.removeCallbacksAndMessages((Object)null);
        this.owner.handler.post((Runnable)new CleanerProgressRunner(this, currentThread));
        try {
            final File file = new File(PathUtils.getThumbnailDir());
            if (file.exists()) {
                final File[] listFiles = file.listFiles();
                if (listFiles == null) {
                    this.owner.handler.post(new CleanerDismissRunner(this));
                    return;
                }
                long n = 0L;
                for (final File file2 : listFiles) {
                    if (currentThread.isInterrupted()) {
                        break;
                    }
                    if (!file2.isDirectory()) {
                        file2.delete();
                    }
                    // The index is taken before the increment, so four files post (0, 4) through
                    // (3, 4).
                    this.owner.handler.post((Runnable)new CleanerProgressUpdater(this, (int)n, listFiles.length));
                    ++n;
                }
            }
        }
        catch (Exception ex) {
            PathUtils.log(ex.toString());
        }
        // Posted whether the pass was cancelled, failed or completed.
        this.owner.handler.post(new CleanerDismissRunner(this));
    }
}
