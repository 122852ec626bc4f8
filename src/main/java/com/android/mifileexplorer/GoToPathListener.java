/*
 * Validates a dialog's path field, then disables the button and runs GoToPathTask on a new thread
 * with the entered text. That task creates a link to the path in the current folder and reports
 * the result to the controller.
 */
package com.android.mifileexplorer;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.dialog.BaseDialog;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.BrowseListView;

final class GoToPathListener implements View.OnClickListener {
    final BrowseController browser;
    final ItemListController folder;
    final BrowseListView listView;
    final BaseDialog dialog;
    
    GoToPathListener(BrowseController bc, ItemListController ilc, BrowseListView blv, BaseDialog dlg) {
        browser = bc;
        folder = ilc;
        listView = blv;
        dialog = dlg;
    }
    
    @Override
    public void onClick(View view) {
        EditText pathField = (EditText) BaseDialog.findSiblingView(view, R.string.enter_path);
        
        // When the path is empty, the field gets focus and the prompt is shown, and the button
        // stays enabled.
        if (TextUtils.isEmpty(pathField.getText())) {
            pathField.requestFocus();
            pathField.requestFocusFromTouch();
            PathUtils.showMessage(browser.activity, Integer.valueOf(R.string.enter_path));
            return;
        }
        
        // The button is disabled before the thread starts, so repeated clicks cannot start it
        // twice.
        view.setEnabled(false);
        
        assert(pathField.getText() != null);
        
        // The text is copied into a String here on the UI thread, so the worker thread never reads
        // the field itself.
        final String path = pathField.getText().toString();
        
        new Thread(new GoToPathTask(this, path)).start();
    }
}
