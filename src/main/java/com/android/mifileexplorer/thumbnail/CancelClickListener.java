/*
 * Cancels a cache cleanup: disabling the button blocks repeated clicks, and the interrupt ends
 * CacheCleaner's loop at its next interrupt check.
 */
package com.android.mifileexplorer.thumbnail;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final CleanerProgressRunner runner;

    CancelClickListener(final CleanerProgressRunner runner) {
        this.runner = runner;
    }

    public void onClick(final View view) {
        view.setEnabled(false);
        this.runner.worker.interrupt();
    }
}
