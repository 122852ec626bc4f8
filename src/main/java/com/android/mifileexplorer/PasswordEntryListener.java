/*
 * Checks a password typed for encryption or decryption. If the password is accepted, it schedules
 * the operation 300 ms later on the current view's handler, passing the password and fixed
 * settings as properties.
 */
package com.android.mifileexplorer;

import android.view.View;

import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.OperationType;
import com.android.mifileexplorer.dialog.TextInputValidator;
import com.android.mifileexplorer.settings.PathUtils;

import java.util.Properties;

final class PasswordEntryListener implements TextInputValidator {
    final BrowseController browser;
    final OperationType mode;
    final int index;
    final String path;
    
    PasswordEntryListener(BrowseController bc, OperationType t, int i, String p) {
        browser = bc;
        mode = t;
        index = i;
        path = p;
    }
    
    @Override
    public boolean validate(View view, String password) {
        boolean flag = false;
        // Passwords shorter than 6 characters are rejected with a "6~32" hint and the method
        // returns false; for example, "abc12" fails and "abc123" passes.
        if (password.length() < 6) {
            PathUtils.showMessage((Object) AppStrings.getFormattedString(R.string.chars_count, new Object[] {
                "6~32"
            }));
        } else {
            Properties attrs = new Properties();
            // Only the ENCRYPT mode sets "encrypt" to true; any other mode sends false.
            attrs.put("encrypt", mode == OperationType.ENCRYPT ? "true" : "false");
            attrs.put("key", password);
            attrs.put("version", "2");
            attrs.put("filename", "false");
            browser.getCurrentView().handler.postDelayed(new PasswordEntryTask(this, attrs), 0x12c);
            // Returning true tells the caller the input was accepted, even though the operation
            // itself starts only after the delay.
            flag = true;
        }
        return flag;
    }
}
