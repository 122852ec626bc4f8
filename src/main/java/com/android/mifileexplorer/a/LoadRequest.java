/*
 * One queued load: the item, the row layout to fill, and the loader that queued it.
 */
package com.android.mifileexplorer.a;

import com.android.mifileexplorer.FileItem;
import com.android.miwidgets.MiItemLayout;

class LoadRequest {
	FileItem item;
	MiItemLayout layout;
	final ItemLoader loader;

	public LoadRequest(ItemLoader itemLoader, FileItem fileItem, MiItemLayout view) {
		loader = itemLoader;
		item = fileItem;
		layout = view;
	}
}
