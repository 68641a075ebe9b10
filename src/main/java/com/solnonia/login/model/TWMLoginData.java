package com.solnonia.login.model;

/**
 * The result of a member login: retCode "0" with the member, or a bare code such as "11" (cancel).
 */
public class TWMLoginData {
	private final UserInfo userInfo;
	private final AuthCode authCode;
	private final AccessToken accessToken;
	private final String retCode;

	public TWMLoginData(UserInfo userInfo, AuthCode authCode, AccessToken accessToken, String retCode) {
		this.userInfo = userInfo;
		this.authCode = authCode;
		this.accessToken = accessToken;
		this.retCode = retCode;
	}

	/**
	 * Leaves the user, auth code and token null. Callers check retCode before reaching them, as
	 * PayActivity checks for "0".
	 */
	public TWMLoginData(String retCode) {
		this(null, null, null, retCode);
	}

	public String getRetCode() {
		return retCode;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public AuthCode getAuthCode() {
		return authCode;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}
}
