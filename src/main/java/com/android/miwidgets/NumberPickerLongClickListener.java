/*
 * Long-press handler for the step buttons. It clears the field's focus and starts repeated
 * stepping, up for the increment button and down otherwise. Returning true consumes the long
 * press, so no click follows it.
 */
package com.android.miwidgets;

import android.view.View;

import com.android.mifileexplorer.R;

class NumberPickerLongClickListener implements View.OnLongClickListener {
    final MiNumberPicker picker;

    NumberPickerLongClickListener(MiNumberPicker destination) {
        this.picker = destination;
    }

    @Override
    public boolean onLongClick(View view) {
        this.picker.inputField.clearFocus();
        if (view.getId() == R.id.number_picker_increment) {
            MiNumberPicker.startRepeating(this.picker, true);
        } else {
            MiNumberPicker.startRepeating(this.picker, false);
        }
        return true;
    }
}
