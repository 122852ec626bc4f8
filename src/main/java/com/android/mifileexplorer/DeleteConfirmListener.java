/*
 * Confirms a delete. It gets a task index for the selected files from runTask, chooses normal or
 * shred mode from the dialog's radio group, and passes the mode to handleOperation as a property.
 */
package com.android.mifileexplorer;

import android.view.View;
import android.widget.RadioGroup;

import com.android.mifileexplorer.fileops.OperationType;
import com.android.mifileexplorer.settings.DeleteMode;

import java.util.Properties;
import java.util.Set;

final class DeleteConfirmListener implements View.OnClickListener {
    final BrowseController browser;
    final Set files;
    final RadioGroup deleteModeGroup;
    
    DeleteConfirmListener(BrowseController bc, Set set, RadioGroup group) {
        browser = bc;
        files = set;
        deleteModeGroup = group;
    }
    
    @Override
    public void onClick(View view) {
        // The index returned here identifies the task and is passed back to handleOperation below.
        int index = browser.runTask(files, OperationType.DELETE);
        DeleteMode mode = DeleteMode.NORMAL;
        
        // A null group, or any checked id other than shredder, leaves the mode as normal.
        if (deleteModeGroup != null && deleteModeGroup.getCheckedRadioButtonId() == R.string.shredder) {
            mode = DeleteMode.SHRED;
        }
        
        Properties p = new Properties();
        // The mode is sent as its ordinal in decimal text; for example, the constant at position 1
        // is sent as "1".
        p.put(DeleteMode.modeKey, new StringBuilder().append("").append(mode.ordinal()).toString());
        
        browser.handleOperation(index, null, p);
    }
}
