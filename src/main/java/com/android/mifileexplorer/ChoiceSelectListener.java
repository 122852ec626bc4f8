package com.android.mifileexplorer;

import android.view.View;

import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.dialog.ItemClickCallback;
import com.android.mifileexplorer.settings.PathUtils;

final class ChoiceSelectListener implements ItemClickCallback {
    final BrowseController browser;
    final String path;
    
    ChoiceSelectListener(BrowseController bc, String p) {
        browser = bc;
        path = p;
    }
    
    @Override
    public void onItemClick(View view, int index) {
        // index is used directly as a position in PathUtils.charsetNames; that entry becomes the
        // archive encoding.
        AppImpl.settings.setArchiveEncoding(PathUtils.charsetNames[index]);
        // The cached file system for path is evicted before the reload with null.
        FileSystemRegistry.evict(path);
        browser.reloadPath(null);
    }
}
