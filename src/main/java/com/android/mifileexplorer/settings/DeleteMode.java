/*
 * Lists three delete modes plus a preference key name and a string default.
 */
package com.android.mifileexplorer.settings;

public enum DeleteMode {
	NORMAL, TRASH, SHRED;

	public static String modeKey = "delete_mode";

	public static String defaultMode = "0";
}
