/*
 * Matcher that accepts only a string equal to the captured file's display path. On a match it also
 * browses the captured list view to the controller's pendingPath, so a true result has a side
 * effect.
 */
package com.android.mifileexplorer;

import com.android.miwidgets.BrowseListView;

class NameMatchFilter implements NameMatcher {
    final BrowseController browser;
    final FileItem file;
    final BrowseListView dialog;

    NameMatchFilter(BrowseController BrowseController, FileItem fileItem, BrowseListView browseListView) {
        this.browser = BrowseController;
        this.file = fileItem;
        this.dialog = browseListView;
    }

    @Override // com.android.mifileexplorer.NameMatcher
    public boolean matches(String str) {
        if (!this.file.getDisplayPath().equals(str)) {
            return false;
        }
        this.browser.browseTo(this.dialog, this.browser.pendingPath);
        return true;
    }
}
