/*
 * Runs the selection action on the given files for the target path. The flag is true only when the
 * Move radio button is checked.
 */
package com.android.mifileexplorer;

import android.view.View;
import android.widget.RadioGroup;

import java.util.Set;

final class MoveModeClickListener implements View.OnClickListener {
    final BrowseController browser;
    final RadioGroup modeGroup;
    final Set files;
    final String path;
    
    MoveModeClickListener(BrowseController browser, RadioGroup group, Set set, String path) {
        this.browser = browser;
        modeGroup = group;
        files = set;
        this.path = path;
    }
    
    @Override
    public void onClick(View v) {
        boolean flag = false;
        // Any other checked id, including -1 when nothing is checked, leaves the flag false.
        switch (modeGroup.getCheckedRadioButtonId()) {
        default:
            break;
            
        case R.string.move:
            flag = true;
            break;
        }
        browser.runSelectionAction(files, path, flag);
    }
}
