/*
 * Runnable that applies the stored selectionStart..selectionEnd range to the picker's input field;
 * both fields must be set before it runs.
 */
package com.android.miwidgets;

class SelectionSetter implements Runnable {
    int selectionEnd;
    int selectionStart;
    final MiNumberPicker picker;

    SelectionSetter(MiNumberPicker destination) {
        this.picker = destination;
    }

    @Override
    public void run() {
        this.picker.inputField.setSelection(this.selectionStart, this.selectionEnd);
    }
}
