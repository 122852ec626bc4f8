package com.android.mifileexplorer;

/**
 * Delayed step of DelayedHideClickListener: clears any pending pick result.
 */
class DelayedClearRunnable implements Runnable {
    final DelayedHideClickListener owner;

    DelayedClearRunnable(DelayedHideClickListener delayedHideClickListener) {
        this.owner = delayedHideClickListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.owner.browser.handlePickResult(null);
    }
}
