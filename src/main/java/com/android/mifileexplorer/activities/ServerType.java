/*
 * Kinds of server the configuration page can set up.
 */
package com.android.mifileexplorer.activities;

public enum ServerType {
	FTP, HTTP, BT;
}
