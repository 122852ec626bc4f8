package com.android.net.server;

import android.util.Log;

/**
 * Log of the FTP and HTTP server services.
 */
public class FileServer {

	private static final String TAG = "FileServer";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
