/*
 * UI-thread step of OpenCallback. It first resolves the file's path with the entered text, then
 * opens the file again through IntentLauncher.openFile, keeping the original remember and chooser
 * flags.
 */
package com.android.mifileexplorer;

import com.android.mifileexplorer.archive.FileSystemRegistry;

class OpenRunnable implements Runnable {
    final OpenCallback parent;
    final String name;

    OpenRunnable(OpenCallback openCallback, String str) {
        this.parent = openCallback;
        this.name = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        FileSystemRegistry.resolve(this.parent.file.getPath2(), true, this.name);
        IntentLauncher.openFile(this.parent.browser.activity, this.parent.file, this.parent.remember, this.parent.chooser);
    }
}
