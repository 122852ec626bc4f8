/*
 * Receives the outcome of a background load for an item and its row layout.
 */
package com.android.mifileexplorer.a;

import com.android.mifileexplorer.FileItem;
import com.android.miwidgets.MiItemLayout;

public interface LoadListener {
	void onLoaded(FileItem item, MiItemLayout view);
	void onFailed(FileItem item, MiItemLayout view);
	void onCancelled(FileItem item, MiItemLayout view);
}
