/*
 * Runs 300 ms after RenameCallbackListener accepts input: it calls FileSystemRegistry.resolve with
 * the owner's text, true and the typed text, then reopens the folder in the dialog's tab.
 */
package com.android.mifileexplorer.activities;

import com.android.mifileexplorer.archive.FileSystemRegistry;

class DelayedRenameRunnable implements Runnable {

    final String text;
    final RenameCallbackListener owner;

    DelayedRenameRunnable(RenameCallbackListener owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        FileSystemRegistry.resolve(owner.text, true, text);
        owner.activity.browseController.openFolderInTab(owner.dialog, (String)null);
    }
}
