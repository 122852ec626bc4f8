package com.android.net.server.ftp;

import java.io.File;

/**
 * Settings of the FTP server, set by FTPServerService before it listens and read by every
 * session. The password is kept as HashUtils.hash of its bytes, as the settings page stores it.
 */
public class ServerSettings {

	public static File rootDir;
	public static String username;
	public static String password;
	public static int port = 2121;
	public static boolean anonymous = false;

	/**
	 * A home folder must exist, be a folder and be readable.
	 */
	public static boolean isValidDirectory(File dir) {
		return dir != null && dir.isDirectory() && dir.canRead();
	}
}
