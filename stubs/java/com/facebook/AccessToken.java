/*
 * Stand-in for the Facebook SDK (sign-in and share service): the signed-in user's token.
 */
package com.facebook;

public class AccessToken {
	private static AccessToken currentAccessToken;

	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static synchronized void setCurrentAccessToken(AccessToken token) {
		currentAccessToken = token;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "{AccessToken token:" + token + "}";
	}
}
