/*
 * Holds one search request. When run, it calls the controller's searchFiles with the name, the
 * callback's path and the remaining values in the order they were received.
 */
package com.android.mifileexplorer;

import com.android.mifileexplorer.archive.MatchMode;

final class ProgressDelayedTask implements Runnable {
    final ProgressCallback outer;
    final String name;
    final boolean isDirectory;
    final MatchMode info;
    /**
     * The four longs keep the order of onSearch's last four arguments (reserved, category,
     * notHidden, accessed), whatever names they have here.
     */
    final long size, modified, created, accessed;
    
    ProgressDelayedTask(ProgressCallback outer2, String name2, boolean isDirectory2,
            MatchMode info2, long size2, long modified2, long created2, long accessed2) {
        outer = outer2;
        name = name2;
        isDirectory = isDirectory2;
        info = info2;
        size = size2;
        modified = modified2;
        created = created2;
        accessed = accessed2;
    }
    
    @Override
    public void run() {
        outer.browser.searchFiles(name, outer.path, isDirectory, info, size, this.modified, created, accessed);
    }
}
