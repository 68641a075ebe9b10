/*
 * Stand-in for the Facebook SDK (sign-in and share service): the result of a login.
 */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Collection;

public class LoginResult {
	private final AccessToken accessToken;
	private final Collection<String> permissions;

	LoginResult(AccessToken accessToken, Collection<String> permissions) {
		this.accessToken = accessToken;
		this.permissions = permissions;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	@Override
	public String toString() {
		return "{LoginResult token:" + accessToken + ", permissions:" + permissions + "}";
	}
}
