package com.android.auth;

/**
 * The login dialogs' view of a cloud service: its name and sign-up page, the sign-in itself
 * (user name and password, or the web login's callback URL and page title), and where the
 * resulting token and secret are kept.
 */
public interface Cache {
	String getTitle();

	/**
	 * The service's own page, opened by the sign-up button.
	 */
	String getUrl();

	/**
	 * The page the web login starts on; may need the network.
	 */
	String getAuthUrl() throws Exception;

	/**
	 * Signs in and returns the token (as user) and secret (as password), or null when refused.
	 */
	AuthResult authenticate(String user, String password) throws Exception;

	void setCredentials(String path, String token, String secret);

	/**
	 * Accepts the service's certificate even when it is not trusted by the system.
	 */
	void setTrusted(boolean trusted);

	/**
	 * True when the web login has reached the address the service sends the user back to.
	 */
	boolean isCallbackUrl(String url);
}
