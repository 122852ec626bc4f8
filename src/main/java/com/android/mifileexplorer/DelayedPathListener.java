/*
 * Accepts any input without checking it and schedules DelayedPathTask on the current view's
 * handler 300 ms later. That task starts the operation for the stored index and path with the
 * input text.
 */
package com.android.mifileexplorer;

import android.view.View;

import com.android.mifileexplorer.dialog.TextInputValidator;

final class DelayedPathListener implements TextInputValidator {
    final BrowseController browser;
    final int index;
    final String path;
    
    DelayedPathListener(BrowseController bc, int i, String p) {
        browser = bc;
        index = i;
        path = p;
    }
    
    @Override
    public boolean validate(View view, String input) {
        browser.getCurrentView().handler.postDelayed(new DelayedPathTask(this, input), 0x12c);
        return true;
    }
}
