package com.android.mifileexplorer.archive;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.AppStrings;

/** Enum that represents search mode. */
public enum MatchMode {
    /** Item must contain search text. */
    CONTAINS(R.string.contains),
    /** Item must start from search text. */
    PREFIX(R.string.prefix),
    /** Item must end by search text. */
    SUFFIX(R.string.suffix),
    /** Item must be the same as search text. */
    WHOLE(R.string.words),
    /** Item is found by regular expression. */
    REGEX(R.string.regex);

    @Override
    public String toString() {
        return AppStrings.getPlainString(labelId);
    }

    /**
     * Takes a string resource id that is resolved on each toString call.
     */
    private MatchMode(int labelId) {
        this.labelId = labelId;
    }

    private int labelId;
}
