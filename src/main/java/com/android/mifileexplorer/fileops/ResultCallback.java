/*
 * Receives results one row at a time as an Object array.
 */
package com.android.mifileexplorer.fileops;

public interface ResultCallback {
    public void onRow(Object[] row);
}
