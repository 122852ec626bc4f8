/*
 * Lists four launch modes: normal and three pick variants.
 */
package com.android.mifileexplorer.settings;

public enum LaunchMode {
	NORMAL,
	PICK,
	PICK_FOLDER,
	PICK_RINGTONE
}
