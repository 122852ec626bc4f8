package com.android.exceptions;

/**
 * A location is locked: the app lock is set and has not been opened yet. The message is the path
 * that was refused.
 */
public class AccessDeniedException extends Exception {

	public AccessDeniedException(String path) {
		super(path);
	}
}
