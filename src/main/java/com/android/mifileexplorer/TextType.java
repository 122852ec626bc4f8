/*
 * Enum whose single constant prints as the localized string of its resource, looked up again on
 * each toString call.
 */
package com.android.mifileexplorer;

import com.android.mifileexplorer.fileops.AppStrings;

public enum TextType {
    TXT(R.string.file_empty);
    
    private int resource;

    private TextType(int resId) {
        resource = resId;
    }

    @Override
    public String toString() {
        return AppStrings.getPlainString(resource);
    }
}
