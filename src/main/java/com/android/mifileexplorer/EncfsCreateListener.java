/*
 * Validates the create-encfs dialog in a fixed order: name, key, confirmation, then whether the
 * key and confirmation match. Only when every check passes does it disable the button and create
 * the volume on a new thread via EncfsCreateTask. Each failing check focuses its own field, shows
 * one message and stops there.
 */
package com.android.mifileexplorer;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.dialog.BaseDialog;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.BrowseListView;

final class EncfsCreateListener implements View.OnClickListener {
    final BrowseController browser;
    final ItemListController folder;
    final BaseDialog dialog;
    final BrowseListView listView;
    
    EncfsCreateListener(BrowseController bc, ItemListController ilc, BaseDialog dlg, BrowseListView blv) {
        browser = bc;
        folder = ilc;
        dialog = dlg;
        listView = blv;
    }
    
    @Override
    public void onClick(View view) {
        // Each field is looked up among the clicked view's siblings by the same string id that is
        // used as its prompt.
        EditText nameField = (EditText) BaseDialog.findSiblingView(view, R.string.enter_name);
        final EditText keyField;
        
        if (TextUtils.isEmpty(nameField.getText())) {
            nameField.requestFocus();
            nameField.requestFocusFromTouch();
            PathUtils.showMessage(browser.activity, Integer.valueOf(R.string.enter_name));
            return;
        } else {
            // The key field is looked up only after the name is known to be non-empty.
            keyField = (EditText) BaseDialog.findSiblingView(view, R.string.enter_key);
        }
        
        if (TextUtils.isEmpty(keyField.getText())) {
            keyField.requestFocus();
            keyField.requestFocusFromTouch();
            PathUtils.showMessage(browser.activity, Integer.valueOf(R.string.enter_key));
        } else {
            EditText confirmField = (EditText) BaseDialog.findSiblingView(view, R.string.confirm);
            
            // An empty confirmation shows the key-mismatch message rather than a separate prompt.
            if (TextUtils.isEmpty(confirmField.getText())) {
                confirmField.requestFocus();
                confirmField.requestFocusFromTouch();
                PathUtils.showMessage(browser.activity, Integer.valueOf(R.string.key_not_matched));
            } else {
                assert(keyField.getText() != null);
                assert(confirmField.getText() != null);
                
                // The comparison is an exact string match; for example, "abc" and "abc " do not
                // match, so the focus moves to the confirmation field.
                if (!keyField.getText().toString().equals(confirmField.getText().toString())) {
                    confirmField.requestFocus();
                    confirmField.requestFocusFromTouch();
                    PathUtils.showMessage(browser.activity, Integer.valueOf(R.string.key_not_matched));
                } else {
                    // The button is disabled only when all checks pass, so any validation failure
                    // leaves it usable for another try.
                    view.setEnabled(false);
                    
                    new Thread(new EncfsCreateTask(this, nameField, keyField)).start();
                }
            }
        }
    }
}
