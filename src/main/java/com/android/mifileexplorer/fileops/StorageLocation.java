/*
 * Three-valued marker for an internal, external or absent storage location.
 */
package com.android.mifileexplorer.fileops;

public enum StorageLocation {
	INTERNAL,EXTERNAL,NONE
}
