package com.android.util;

import android.net.Uri;

import java.io.File;

/**
 * Turns the program's path strings into Uris and files. Paths are either plain local paths
 * ("/sdcard/a") or uri strings ("smb://host/share", "content://media/external/...").
 */
public class UriUtils {

	/** Parses a path or uri string as it is; a local path gives a Uri without scheme. */
	public static Uri parse(String path) {
		return Uri.parse(path);
	}

	/** The same as parse. */
	public static Uri toUri(String path) {
		return parse(path);
	}

	/** A file:// Uri for a local file path. */
	public static Uri fromPath(String path) {
		return Uri.fromFile(new File(path));
	}

	/** The file named by the path part of a path or uri string. */
	public static File toFile(String path) {
		Uri uri = parse(path);
		if (uri.getScheme() == null || path.startsWith("/")) {
			return new File(path);
		}
		return new File(uri.getPath());
	}
}
