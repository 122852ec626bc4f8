/*
 * Handles disk thumbnails, each stored as a file named by its decimal id in the thumbnail
 * directory, and starts a new cleanup thread on each cleanCache call. The dialog and handler
 * fields are shared with the cleaner's runnables.
 */
package com.android.mifileexplorer.thumbnail;

import android.app.Activity;
import android.os.Handler;

import com.android.mifileexplorer.dialog.OperationProgressDialog;
import com.android.mifileexplorer.settings.PathUtils;

import java.io.File;

public class ThumbnailFiles {
    OperationProgressDialog dialog;
    Handler handler;

    public static boolean deleteThumbnail(final int i) {
        return new File(PathUtils.getThumbnailDir(), i + "").delete();
    }

    public static boolean fileExists(final File file) {
        return file.exists();
    }

    public void cleanCache(final Activity activity) {

        if (this.handler == null) {
            // Handler() binds to the calling thread's Looper, so the first cleanCache call fixes
            // the thread where dialog work runs.
            this.handler = new Handler();
        }
        new Thread(new CacheCleaner(this, activity)).start();
    }
}
