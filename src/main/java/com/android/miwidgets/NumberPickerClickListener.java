/*
 * Click handler for the picker's step buttons. It hides the soft keyboard when the keyboard is
 * active for the input field and clears the field's focus. It then steps the value by one: up for
 * the increment button id, down for any other view.
 */
package com.android.miwidgets;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.mifileexplorer.R;

class NumberPickerClickListener implements View.OnClickListener {
    final MiNumberPicker picker;

    NumberPickerClickListener(MiNumberPicker destination) {
        this.picker = destination;
    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm = this.picker.getInputMethodManager();
        // isActive checks that the keyboard serves the input field before hiding it from the
        // picker's window.
        if (imm != null && imm.isActive(this.picker.inputField)) {
            imm.hideSoftInputFromWindow(this.picker.getWindowToken(), 0);
        }
        this.picker.inputField.clearFocus();
        if (view.getId() == R.id.number_picker_increment) {
            MiNumberPicker.changeValueByOne(this.picker, true);
        } else {
            MiNumberPicker.changeValueByOne(this.picker, false);
        }
    }
}
