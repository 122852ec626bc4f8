/*
 * Callback that ArchiveDialog calls with the built file name, compression index, split bytes and
 * key.
 */
package com.android.mifileexplorer.dialog;

public interface ArchiveCallback {
	void onArchive(String s, int i, long l, String s1);
}
