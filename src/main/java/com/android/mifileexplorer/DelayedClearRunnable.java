package com.android.mifileexplorer;

/**
 * Delayed step of DelayedHideClickListener: shows the list of new storages to add.
 */
class DelayedClearRunnable implements Runnable {
    final DelayedHideClickListener owner;

    DelayedClearRunnable(DelayedHideClickListener delayedHideClickListener) {
        this.owner = delayedHideClickListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.owner.browser.addOrEditBookmark(null);
    }
}
