/*
 * Closes the browsing activity. LicenseCheckTask posts this to the UI thread when the signature
 * check fails.
 */
package com.android.mifileexplorer;

final class DialogShowTask implements Runnable {
    final LicenseCheckTask outer;
    
    DialogShowTask(LicenseCheckTask task) {
        outer = task;
    }
    
    @Override
    public void run() {
        outer.browser.activity.closeActivity();
    }
}
