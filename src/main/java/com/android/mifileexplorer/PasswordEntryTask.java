/*
 * Starts the operation for the listener's index and path with the property set that was built when
 * the password was accepted.
 */
package com.android.mifileexplorer;

import java.util.Properties;

final class PasswordEntryTask implements Runnable {
    final PasswordEntryListener outer;
    final Properties properties;
    
    PasswordEntryTask(PasswordEntryListener task, Properties props) {
        outer = task;
        properties = props;
    }
    
    @Override
    public void run() {
        outer.browser.startOperationWithOptions(outer.index, outer.path, properties);
    }
}
