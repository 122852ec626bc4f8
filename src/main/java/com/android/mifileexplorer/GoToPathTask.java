package com.android.mifileexplorer;

import com.android.mifileexplorer.settings.PathUtils;

final class GoToPathTask implements Runnable {
    final GoToPathListener outer;
    final String path;
    
    GoToPathTask(GoToPathListener task, String text) {
        outer = task;
        path = text;
    }
    
    @Override
    public void run() {
        // A link to the entered path, named as its target, in the current folder.
        final FileItem i = outer.browser.activity.getThreadManager().createLink(outer.folder.getPath(),
            path, PathUtils.getFileName(path));
        outer.browser.updateItemDelayed(outer.listView, i, outer.dialog);
    }
}
