/*
 * Input filter that rejects any typed or pasted text that contains a character from the invalid
 * set.
 */
package com.android.mifileexplorer.dialog;

import android.text.InputFilter;
import android.text.Spanned;

final class FileNameFilter implements InputFilter
{
    private final String invalidChars = "\\/:*?\"<>|";

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        for (int i = start; i < end; i++) {
            if (invalidChars.contains(Character.toString(source.charAt(i)))) {
                // Returning empty drops the whole inserted chunk, so pasting "a/b" inserts
                // nothing; returning null keeps the input as typed.
                return "";
            }
        }
        return null;
    }
}
