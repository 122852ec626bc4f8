/*
 * When the checkbox changes, finds the input_text field in the same parent, moves its cursor to
 * the start, and enables the field only while the box is unchecked.
 */
package com.android.mifileexplorer;

import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

final class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final BrowseController browser;
    
    PasswordVisibilityListener(BrowseController bc) {
        browser = bc;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        assert(button.getParent() != null);
        
        // The checkbox and the input must share a direct parent ViewGroup for this lookup to work.
        final ViewGroup content = (ViewGroup) button.getParent();
        final EditText keyInput = (EditText) content.findViewById(R.id.input_text);
        
        keyInput.setSelection(0, 0);
        keyInput.setEnabled(!isChecked);
    }
}
