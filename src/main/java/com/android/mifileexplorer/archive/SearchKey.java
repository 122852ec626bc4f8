package com.android.mifileexplorer.archive;

/**
 * Enum of search parameter keys.
 */
public enum SearchKey {
    /** Text to be searched. */
    TEXT("text"),
    RECURSIVELY("recursively"),
    MODE("mode"),
    BEFORE("before"),
    AFTER("after"),
    BIGGER("bigger"),
    SMALLER("smaller");

    /**
     * Returns the parameter key, so MODE prints as "mode" rather than the constant name.
     */
    @Override
    public String toString() {
        return value;
    }

    private SearchKey(String value) {
        this.value = value;
    }

    private final String value;
}
