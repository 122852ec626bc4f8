/*
 * Validates the name field of a create-file dialog. It then passes the name, the text type and the
 * dialog to the controller's createFileAsync, which carries out the creation.
 */
package com.android.mifileexplorer;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.mifileexplorer.dialog.BaseDialog;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.BrowseListView;

final class CreateFileListener implements View.OnClickListener {
    final BrowseController browser;
    final BrowseListView listView;
    final TextType textType;
    final BaseDialog dialog;
    
    CreateFileListener(BrowseController bc, BrowseListView blv, TextType t, BaseDialog dlg) {
        browser = bc;
        listView = blv;
        textType = t;
        dialog = dlg;
    }
    
    @Override
    public void onClick(View view) {
        EditText nameField = (EditText) BaseDialog.findSiblingView(view, R.string.enter_name);
        
        // When the name is empty, the field gets focus and the enter-name prompt is shown. The
        // button stays enabled so the user can try again.
        if (TextUtils.isEmpty(nameField.getText())) {
            nameField.requestFocus();
            nameField.requestFocusFromTouch();
            PathUtils.showMessage(browser.activity, Integer.valueOf(R.string.enter_name));
            return;
        }
        
        // The button is disabled before the async call so that a second click cannot start a
        // duplicate creation; nothing in this class enables it again.
        view.setEnabled(false);
        
        assert(nameField.getText() != null);
        
        final String name = nameField.getText().toString();
        
        browser.createFileAsync(listView, name, textType, dialog);
    }
}
