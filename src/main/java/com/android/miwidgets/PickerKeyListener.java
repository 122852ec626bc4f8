/*
 * Input filter for the number picker's text field. Without displayed values it keeps only
 * MiNumberPicker's accepted characters and drops any edit whose resulting text parses above
 * maxValue. With displayed values it completes the edit to the first entry, compared
 * case-insensitively, that starts with the resulting text, and drops edits that match no entry.
 */
package com.android.miwidgets;

import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;

class PickerKeyListener extends NumberKeyListener {
    final MiNumberPicker picker;

    PickerKeyListener(MiNumberPicker destination) {
        this.picker = destination;
    }

    @Override
    protected char[] getAcceptedChars() {
        return MiNumberPicker.acceptedChars;
    }

    @Override
    public int getInputType() {
        // 1 is InputType.TYPE_CLASS_TEXT.
        return 1;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence filtered;
        if (this.picker.displayedValues == null) {
            filtered = super.filter(source, start, end, dest, dstart, dend);
            // NumberKeyListener.filter returns null when the input is kept as is, so the original
            // slice is used.
            if (filtered == null) {
                filtered = source.subSequence(start, end);
            }
            // The text as it would read after the edit: the part before dstart, the new slice,
            // then the part after dend.
            String result = String.valueOf(dest.subSequence(0, dstart)) + filtered + dest.subSequence(dend, dest.length());
            // An edit that empties the field is allowed, and the empty result serves as the
            // replacement.
            if ("".equals(result)) {
                return result;
            }
            // Example: maxValue 59 and field "6" with "1" typed gives 61, so "" is returned and
            // the keystroke is dropped.
            if (MiNumberPicker.parseValue(this.picker, result) > this.picker.maxValue) {
                return "";
            }
            return filtered;
        }
        filtered = String.valueOf(source.subSequence(start, end));
        if (TextUtils.isEmpty(filtered)) {
            return "";
        }
        String result = String.valueOf(dest.subSequence(0, dstart)) + filtered + dest.subSequence(dend, dest.length());
        String str = String.valueOf(result).toLowerCase();
        for (String val : this.picker.displayedValues) {
            if (val.toLowerCase().startsWith(str)) {
                // Example: entries {"Jan","Feb"}, empty field, "f" typed: "Feb" matches, the
                // picker is asked to select from 1 to 3, and "Feb" from dstart 0 replaces the
                // edit.
                this.picker.updateSelection(result.length(), val.length());
                return val.subSequence(dstart, val.length());
            }
        }
        // When no entry matches, the edit is rejected.
        return "";
    }
}
