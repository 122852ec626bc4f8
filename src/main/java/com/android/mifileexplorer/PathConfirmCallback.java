package com.android.mifileexplorer;

import android.view.View;

import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.dialog.TextInputValidator;

import java.util.Set;

/**
 * Rename-confirm callback: resolves the entered text against the file's path, then renames the
 * whole captured set.
 */
class PathConfirmCallback implements TextInputValidator {
    final BrowseController browser;
    final FileItem file;
    final Set files;

    PathConfirmCallback(BrowseController BrowseController, FileItem fileItem, Set set) {
        this.browser = BrowseController;
        this.file = fileItem;
        this.files = set;
    }

    @Override // com.android.mifileexplorer.dialog.TextInputValidator
    public boolean validate(View view, String str) {
        // Resolve must run before renameItems, because renameItems reads the set built for this
        // dialog.
        FileSystemRegistry.resolve(this.file.getPath2(), true, str);
        this.browser.renameItems(this.files);
        // Always accepts the input, so the dialog never stays open for a retry.
        return true;
    }
}
