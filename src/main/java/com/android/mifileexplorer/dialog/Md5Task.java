/*
 * Computes the item's MD5 on a worker thread, then wakes Sha1Task and posts the result to the
 * dialog's handler.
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

class Md5Task implements Runnable {

    final FileInfoDialog dialog;

    Md5Task(FileInfoDialog fileinfodialog) {
        this.dialog = fileinfodialog;
    }

    public void run() {
        String path = dialog.file.getPath2();
        String md5 = "";
        // Streams the file itself unless it is a local symlink that isn't readable, in which case
        // AppImpl.fileOps supplies the hash.
        if (!dialog.file.symlink
                || PathUtils.isVirtualPath(path)
                || PathUtils.isNetworkPath(path)
                || dialog.file.isReadable()) {
            InputStream source = FileSystemRegistry.getRaw(path).openStream(dialog.file, 0L);
            md5 = HashUtils.md5(source, true);
        } else {
            md5 = AppImpl.fileOps.getMd5(path);
        }

        // let the SHA-1 task start reading
        synchronized (dialog.lock) {
            // The signal comes after hashing ends but before the result is posted, so the SHA-1
            // read starts only once this read is finished.
            dialog.md5Done = true;
            dialog.lock.notifyAll();
        }

        // An empty result is shown as the unknown string.
        if (TextUtils.isEmpty(md5))
            md5 = AppStrings.getPlainString(R.string.unknown);
        dialog.handler.post(new Md5Update(this, md5));
    }

}
