/*
 * Computes the item's SHA-1 on a worker thread, first waiting for the MD5 worker so the two don't
 * read the file at once, then posts the result to the dialog's handler.
 */
package com.android.mifileexplorer.dialog;

import android.text.TextUtils;

import com.android.util.HashUtils;
import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.settings.PathUtils;

import java.io.InputStream;

class Sha1Task implements Runnable {

    final FileInfoDialog dialog;

    Sha1Task(FileInfoDialog fileinfodialog) {
        dialog = fileinfodialog;
    }

    public void run() {
        String path = dialog.file.getPath2();
        // wait for the MD5 task unless the hash comes from the file operations helper
        if (dialog.file.symlink && !PathUtils.isVirtualPath(path) && !PathUtils.isNetworkPath(path)) ;
        else {
            // The loop re-checks after each wake, so a spurious wakeup can't start the read early.
            synchronized (dialog.lock) {
                try {
                    // No MD5 worker runs when the MD5 came with the item.
                    while (!dialog.md5Done && dialog.md5Thread != null)
                        dialog.lock.wait();
                } catch (InterruptedException e) {
                    // If interrupted while waiting, as happens on dismissal, the task ends without
                    // a result and the view keeps its placeholder.
                    return;
                }
            }
        }
        String sha1 = "";
        // Same source choice as Md5Task: stream the file, or ask AppImpl.fileOps for an unreadable
        // local symlink.
        if (!dialog.file.symlink
                || PathUtils.isVirtualPath(path)
                || PathUtils.isNetworkPath(path)
                || dialog.file.isReadable()) {
            InputStream source = FileSystemRegistry.getRaw(path).openStream(dialog.file, 0L);
            sha1 = HashUtils.sha1(source, true);
        } else {
            sha1 = AppImpl.fileOps.getSha1(path);
        }

        // An empty result is shown as the unknown string.
        if (TextUtils.isEmpty(sha1))
            sha1 = AppStrings.getPlainString(R.string.unknown);
        dialog.handler.post(new Sha1Update(this, sha1));
    }

}
