/*
 * Saves the editor's text on a worker thread by one of three routes: a remote path is written to
 * the local file at fileUri and then uploaded, a writable local file is rewritten directly, and
 * any other file goes through AppImpl.fileOps.writeWithShell. Success goes to the UI thread
 * through SaveDoneRunnable; failure shows the failed toast.
 */
package com.android.mifileexplorer.activities;

import android.text.TextUtils;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.util.IoUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

class SaveFileRunnable implements Runnable {

    final TextEditorActivity activity;
    final boolean closeWhenDone;

    SaveFileRunnable(TextEditorActivity activity, boolean closeWhenDone) {
        this.activity = activity;
        this.closeWhenDone = closeWhenDone;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public void run() {
        assert activity.editor.getText() != null;
        BufferedWriter writer = null;
        FileOutputStream stream = null;
        String content = activity.editor.getText().toString();

        try {
            File f = new File(activity.fileUri.getPath());

            // This route is taken only when realPath is non-empty and not a local path; the file
            // at fileUri then serves as a temporary copy.
            if (!TextUtils.isEmpty(activity.realPath) && (!PathUtils.isLocalPath(activity.realPath) || !PathUtils.isLocalPath(activity.realPath))) {

                /* write to temporary file first, then upload to remote host */

                stream = new FileOutputStream(f);
                writer = new BufferedWriter(new OutputStreamWriter(stream, AppImpl.settings.getTextEncoding()), 65536);
                writer.write(content);

                // The writer closes before the upload, so its 65536-character buffer is flushed
                // and f.length() counts every byte.
                IoUtils.closeQuietly(writer);
                IoUtils.closeQuietly(stream);

                // A null result from writeStream counts as a failed upload; the temporary file is
                // deleted only after success.
                if (FileSystemRegistry.getRaw(activity.realPath).writeStream(new FileInputStream(f), f.length(), activity.realPath, null, null)==null) {
                    throw new Exception("File not uploaded! >> " + activity.realPath);
                } else {
                    f.delete();
                }
            } else {
                // File.canWrite is false for a file that does not exist, so a new file goes to the
                // shell route.
                if (f.canWrite()) {
                    if (f.exists())
                        f.delete();
                    stream = new FileOutputStream(f);
                    writer = new BufferedWriter(new OutputStreamWriter(stream, AppImpl.settings.getTextEncoding()), 65536);
                    writer.write(content);
                    IoUtils.closeQuietly(writer);
                    IoUtils.closeQuietly(stream);
                } else if (!AppImpl.fileOps.writeWithShell(f.getAbsolutePath(), content)) {
                    throw new Exception("ShellHelper error!");
                }
            }
            activity.runOnUiThread(new SaveDoneRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
            PathUtils.showToast((Object) AppStrings.getPlainString(R.string.failed));
            IoUtils.closeQuietly(writer);
            IoUtils.closeQuietly(stream);
        }
    }
}
