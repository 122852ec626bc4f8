/*
 * Calls the controller's startOperation with the listener's index and path and the input text that
 * was captured when validation ran.
 */
package com.android.mifileexplorer;

final class DelayedPathTask implements Runnable {
    final DelayedPathListener outer;
    final String name;
    
    DelayedPathTask(DelayedPathListener task, String name2) {
        outer = task;
        name = name2;
    }
    
    @Override
    public void run() {
        outer.browser.startOperation(outer.index, outer.path, name);
    }
}
