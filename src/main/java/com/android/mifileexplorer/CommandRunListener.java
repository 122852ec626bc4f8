/*
 * Checks that a dialog's command field is filled in, then runs the command off the UI thread
 * through CommandRunTask, which reports the outcome as a message.
 */
package com.android.mifileexplorer;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.dialog.BaseDialog;
import com.android.mifileexplorer.settings.PathUtils;

final class CommandRunListener implements View.OnClickListener {
    final BrowseController browser;
    final ItemListController folder;
    
    CommandRunListener(BrowseController bc, ItemListController ilc) {
        browser = bc;
        folder = ilc;
    }
    
    @Override
    public void onClick(View view) {
        // The command field is looked up among the clicked view's siblings by the enter_command
        // id, the same id used for the prompt below.
        EditText commandField = (EditText) BaseDialog.findSiblingView(view, R.string.enter_command);
        
        // When the input is empty, the field gets focus and the prompt is shown, and no thread is
        // started.
        if (TextUtils.isEmpty(commandField.getText())) {
            commandField.requestFocus();
            commandField.requestFocusFromTouch();
            PathUtils.showMessage(browser.activity, Integer.valueOf(R.string.enter_command));
            return;
        }
        
        // Unlike the create listeners, this one leaves the button enabled, so each click can start
        // another worker thread.
        new Thread(new CommandRunTask(this, commandField)).start();
    }
}
