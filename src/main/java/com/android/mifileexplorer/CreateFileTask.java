/*
 * Creates a file with the given name and text type in a folder through the activity's thread
 * manager. It then hands the resulting item, together with the list view and dialog, to
 * updateItemDelayed.
 */
package com.android.mifileexplorer;

import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.dialog.BaseDialog;
import com.android.miwidgets.BrowseListView;

final class CreateFileTask implements Runnable {
    final BrowseController browser;
    final ItemListController folder;
    final String name;
    final TextType textType;
    final BrowseListView listView;
    final BaseDialog dialog;
    
    CreateFileTask(BrowseController bc, ItemListController ilc, String s, TextType textType,
            BrowseListView blv, BaseDialog dlg) {
        browser = bc;
        folder = ilc;
        name = s;
        this.textType = textType;
        listView = blv;
        dialog = dlg;
    }
    
    @Override
    public void run() {
        // Uses createFile, which takes a TextType. The folder path is read when run
        // executes.
        FileItem i = browser.activity.getThreadManager().createFile(folder.getPath(), name, textType);
        // The item is passed on without a null check, whatever createFile returned.
        browser.updateItemDelayed(listView, i, dialog);
    }
}
