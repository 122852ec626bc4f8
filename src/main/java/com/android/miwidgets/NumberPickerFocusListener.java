/*
 * Focus handler for the picker's text field. Gaining focus selects all the text and requests the
 * soft keyboard when an input manager exists. Losing focus collapses the selection to the start
 * and passes the view to MiNumberPicker.validateInput.
 */
package com.android.miwidgets;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class NumberPickerFocusListener implements View.OnFocusChangeListener {
    final MiNumberPicker picker;

    NumberPickerFocusListener(MiNumberPicker destination) {
        this.picker = destination;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.picker.inputField.selectAll();
            InputMethodManager imm = this.picker.getInputMethodManager();
            if (imm != null) {
                imm.showSoftInput(this.picker.inputField, 0);
                return;
            }
            return;
        }
        this.picker.inputField.setSelection(0, 0);
        MiNumberPicker.validateInput(this.picker, v);
    }
}
