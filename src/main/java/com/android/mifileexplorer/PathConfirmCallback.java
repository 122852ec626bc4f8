package com.android.mifileexplorer;

import android.view.View;

import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.dialog.TextInputValidator;

import java.util.Set;

/**
 * Share-key callback: unlocks the file's EncFS volume with the entered key, then sends the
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
        // The volume is unlocked before sendFiles, which reads the set built for this dialog.
        FileSystemRegistry.resolve(this.file.getPath2(), true, str);
        this.browser.sendFiles(this.files);
        // Always accepts the input, so the dialog never stays open for a retry.
        return true;
    }
}
