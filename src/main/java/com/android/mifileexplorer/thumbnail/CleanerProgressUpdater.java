/*
 * Pushes one progress step, the file index out of the total, to the shared dialog; it relies on
 * CleanerProgressRunner having already run on the same handler.
 */
package com.android.mifileexplorer.thumbnail;

class CleanerProgressUpdater implements Runnable {
    final CacheCleaner cleaner;
    final int index;
    final long total;
    
    CleanerProgressUpdater(final CacheCleaner cleaner, final int index, final long total) {
        this.cleaner = cleaner;
        this.index = index;
        this.total = total;
    }
    
    @Override
    public void run() {
        this.cleaner.owner.dialog.setLoadingPercent(this.index, this.total);
    }
}
