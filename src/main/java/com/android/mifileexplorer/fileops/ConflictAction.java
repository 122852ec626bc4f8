/*
 * Values for a task's conflictAction and defaultConflictAction; every run starts at NONE.
 */
package com.android.mifileexplorer.fileops;

public enum ConflictAction {
	NONE, RESUME, OVERWRITE, 
	SKIP, KEEP_BOTH
}
