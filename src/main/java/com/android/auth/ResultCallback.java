package com.android.auth;

/**
 * Hears the result of a sign-in dialog.
 */
public interface ResultCallback {
	void onResult(AuthResult result);
}
