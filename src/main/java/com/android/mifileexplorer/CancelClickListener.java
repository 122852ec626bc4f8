/*
 * Pause-button handler for ScanTask's progress dialog. It disables the button so it can't be
 * tapped twice, then sets unusedFlag, which ScanTask checks after each item to abort.
 */
package com.android.mifileexplorer;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final ShowProgressDialogRunnable runner;

    CancelClickListener(ShowProgressDialogRunnable showProgressDialogRunnable) {
        this.runner = showProgressDialogRunnable;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        view.setEnabled(false);
        this.runner.task.browser.unusedFlag = true;
    }
}
