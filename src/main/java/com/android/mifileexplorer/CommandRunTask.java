/*
 * Runs on a worker thread. It passes the folder path and the entered text to the file system
 * registered for that path, then logs and shows the returned text, or a done or failed message.
 */
package com.android.mifileexplorer;

import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.settings.PathUtils;

final class CommandRunTask implements Runnable {
    final CommandRunListener listener;
    final EditText commandField;
    
    CommandRunTask(CommandRunListener cmdl, EditText text) {
        listener = cmdl;
        commandField = text;
    }
    
    @Override
    public void run() {
        try {
            assert(commandField.getText() != null);
            // The folder path is read when the thread runs, so it reflects the folder shown at
            // that moment, not at click time.
            String result = FileSystemRegistry.getRaw(listener.folder.getPath())
                .formatName(listener.folder.getPath(), commandField.getText().toString());
            
            // An empty or null result is replaced by the done string, so the user always gets a
            // message.
            if (TextUtils.isEmpty(result)) {
                result = AppStrings.getPlainString(R.string.done);
            }
            
            Log.i("CMD Executor", result);
            PathUtils.showMessage((Object) result);
        } catch (Exception e) {
            Log.e("CMD Executor", e.toString());
            PathUtils.showMessage(Integer.valueOf(R.string.failed));
        }
    }
}
