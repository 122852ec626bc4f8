/*
 * Posted by ThreadedRenameCallback 300 ms after a successful rename; it calls openFolderInTab for
 * the same dialog with a null path.
 */
package com.android.mifileexplorer.activities;

class DelayedRefreshRunnable implements Runnable {

    final ThreadedRenameCallback owner;

    DelayedRefreshRunnable(ThreadedRenameCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.browseController.openFolderInTab(owner.dialog, (String)null);
    }
}
