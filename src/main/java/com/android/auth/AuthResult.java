package com.android.auth;

/**
 * What a sign-in gives back: the user (or access token) and the password (or token secret).
 */
public class AuthResult {
	private final String user;
	private final String password;

	public AuthResult(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
