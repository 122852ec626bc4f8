/*
 * Calls the controller's six-argument startOperation with the listener's index and path and the
 * values from the archive event.
 */
package com.android.mifileexplorer;

final class ProgressEventTask implements Runnable {
    final String name;
    final String path;
    final int type;
    final long size;
    private final ProgressEventListener outer;
    
    ProgressEventTask(ProgressEventListener outer2, String path2, String name2, int type2, long time) {
        outer = outer2;
        // The listener passes currentPath before item, so name ends up holding currentPath and
        // path holds item; type holds the int size and size holds the time.
        name = path2;
        path = name2;
        type = type2;
        size = time;
    }
    
    @Override
    public void run() {
        outer.browser.startOperation(outer.index, outer.path, name, path, type, size);
    }
}
