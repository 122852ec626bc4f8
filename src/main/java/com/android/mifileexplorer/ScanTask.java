package com.android.mifileexplorer;

import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.settings.PathUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Background job that builds new FileItems from the resolved paths of each item, then sends them
 * on the UI thread. A progress dialog stays up until the job ends.
 */
class ScanTask implements Runnable {
    final BrowseController browser;
    final Set files;

    ScanTask(BrowseController BrowseController, Set set) {
        this.browser = BrowseController;
        this.files = set;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Resets the cancel flag. A stale true from an earlier run would abort this run after the
        // first item.
        this.browser.unusedFlag = false;
        this.browser.activity.runOnUiThread(new ShowProgressDialogRunnable(this));
        Set hashSet = new HashSet();
        try {
            for (FileItem item : (Set<FileItem>) this.files) {
                try {
                    // A failure on one item is logged and that item is left out. The rest still go
                    // through.
                    String path = FileSystemRegistry.getRaw(item.getPath2()).getItemPath(item, true);
                    FileItem newItem = FileItem.create(item.isDirectory());
                    newItem.setPath(path);
                    hashSet.add(newItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The flag is checked only after each item, so the item in progress always
                // finishes before cancelling.
                if (this.browser.unusedFlag) {
                    throw new InterruptedException();
                }
            }
            // The send runs only when every item was visited. An empty input set still posts an
            // empty result.
            this.browser.activity.runOnUiThread(new ApplyResultRunnable(this, hashSet));
        } catch (Exception e2) {
            // Cancelling reaches here too, so it shows the same "failed" toast as a real error.
            PathUtils.showToast(Integer.valueOf(R.string.failed));
        }
        // Dismissal is posted in every case. It queues behind the show runnable posted at the
        // start, so the dialog is never left open.
        this.browser.activity.runOnUiThread(new DismissDialogRunnable(this));
    }
}
