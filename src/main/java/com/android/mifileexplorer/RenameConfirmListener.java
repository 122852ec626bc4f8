/*
 * Confirms a rename. It gets a task index for the files from runTask, then passes the typed name
 * to handleOperation, or a fixed string instead when auto naming is ticked.
 */
package com.android.mifileexplorer;

import android.view.View;
import android.widget.CheckBox;

import com.android.mifileexplorer.fileops.OperationType;
import com.android.mifileexplorer.dialog.BaseDialog;
import com.android.mifileexplorer.dialog.TextInputValidator;

import java.util.Set;

final class RenameConfirmListener implements TextInputValidator {
    final BrowseController browser;
    final boolean autoName;
    final Set files;
    
    RenameConfirmListener(BrowseController bc, boolean autoName2, Set set) {
        browser = bc;
        autoName = autoName2;
        files = set;
    }
    
    @Override
    public boolean validate(View view, String name) {
        // The checkbox is checked only when auto naming was enabled at construction; a missing or
        // unticked checkbox keeps the typed name.
        if (autoName) {
            CheckBox cb = (CheckBox) BaseDialog.findSiblingView(view, R.string.auto_name);
            
            if (cb != null && cb.isChecked()) {
                name = "auto2131230776";
            }
        }
        
        int index = browser.runTask(files, OperationType.RENAME);
        
        browser.handleOperation(index, name, null);
        
        // Always returns true, whatever handleOperation does.
        return true;
    }
}
