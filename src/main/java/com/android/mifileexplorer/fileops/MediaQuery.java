/*
 * Filter criteria: a category, null by default, and size bounds held in plain fields.
 */
package com.android.mifileexplorer.fileops;

public class MediaQuery {
	public MediaCategory category = null;
	public long minSize = 0;
	public long maxSize;
}
