package com.android.mifileexplorer;

import java.util.Set;

/**
 * Applies ScanTask's rebuilt items on the UI thread, where sendFiles must run.
 */
class ApplyResultRunnable implements Runnable {
    final ScanTask task;
    final Set results;

    ApplyResultRunnable(ScanTask scanTask, Set set) {
        this.task = scanTask;
        this.results = set;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.task.browser.sendFiles(this.results);
    }
}
