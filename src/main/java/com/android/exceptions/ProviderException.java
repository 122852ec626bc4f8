package com.android.exceptions;

/**
 * A storage back end can't serve the request yet (for example an EncFS volume whose key was not
 * given). reason is the back end that refused, so the caller can ask for what it needs.
 */
public class ProviderException extends Exception {
	public final Object reason;

	public ProviderException(Object reason) {
		this.reason = reason;
	}
}
