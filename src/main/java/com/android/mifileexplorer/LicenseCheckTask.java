/*
 * Reads this package's signature and checks it with the controller's matchesPattern. If the check
 * fails, it posts DialogShowTask to the UI thread, which closes the activity.
 */
package com.android.mifileexplorer;

import com.android.util.PackageUtils;

final class LicenseCheckTask implements Runnable {
    final BrowseController browser;
    
    LicenseCheckTask(BrowseController bc) {
        browser = bc;
    }
    
    @Override
    public void run() {
        String dig = PackageUtils.getSignature(AppImpl.appContext.getPackageName());
        boolean lv = browser.matchesPattern(dig);
        
        if (!lv) {
            browser.activity.runOnUiThread(new DialogShowTask(this));
        }
    }
}
