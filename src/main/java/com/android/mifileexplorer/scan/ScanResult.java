/*
 * Pairs a display name and URL with the scanner that reported them.
 */
package com.android.mifileexplorer.scan;

public class ScanResult {
	final ScanThread scanner;
	public String name;
	public String url;

	public ScanResult(ScanThread s, String aName, String aUrl) {
		scanner = s;
		name = aName;
		url = aUrl;
	}

}
