/*
 * Closes the cleanup progress dialog on the handler thread and clears the shared field; the null
 * check makes it do nothing when no dialog is set.
 */
package com.android.mifileexplorer.thumbnail;

class CleanerDismissRunner implements Runnable {
    final CacheCleaner cleaner;
    
    CleanerDismissRunner(final CacheCleaner cleaner) {
        this.cleaner = cleaner;
    }
    
    @Override
    public void run() {
        if (this.cleaner.owner.dialog != null) {
            this.cleaner.owner.dialog.dismiss();
            this.cleaner.owner.dialog = null;
        }
    }
}
