/*
 * Validates the name field of a create-folder dialog, then disables the button and creates the
 * folder on a new thread via CreateFolderTask. That task reads the controller, folder, list view
 * and dialog back from this listener.
 */
package com.android.mifileexplorer;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.dialog.BaseDialog;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.BrowseListView;

final class CreateFolderListener implements View.OnClickListener {
    final BrowseController browser;
    final ItemListController folder;
    final BrowseListView listView;
    final BaseDialog dialog;
    
    CreateFolderListener(BrowseController bc, ItemListController ilc, BrowseListView blv, BaseDialog dlg) {
        browser = bc;
        folder = ilc;
        listView = blv;
        dialog = dlg;
    }
    
    @Override
    public void onClick(View view) {
        EditText nameField = (EditText) BaseDialog.findSiblingView(view, R.string.enter_name);
        
        // When the name is empty, the field gets focus and the prompt is shown, and the button
        // stays enabled.
        if (TextUtils.isEmpty(nameField.getText())) {
            nameField.requestFocus();
            nameField.requestFocusFromTouch();
            PathUtils.showMessage(browser.activity, Integer.valueOf(R.string.enter_name));
            return;
        }
        
        // The button is disabled before the thread starts, so repeated clicks cannot start several
        // creation threads.
        view.setEnabled(false);
        
        new Thread(new CreateFolderTask(this, nameField)).start();
    }
}
