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
        // The third argument is PathUtils.isFolderPath of the entered text; the folder and encfs
        // creates pass false.
        final FileItem i = outer.browser.activity.getThreadManager().createFolder(outer.folder.getPath(),
            path, PathUtils.isFolderPath(path));
        outer.browser.updateItemDelayed(outer.listView, i, outer.dialog);
    }
}
