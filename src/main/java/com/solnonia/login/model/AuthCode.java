package com.solnonia.login.model;

import android.os.Bundle;

import com.solnonia.login.operator.CachingOperator;

import java.util.Date;

/**
 * The auth code the member sign-in service gives a bound member; it lives as long as its token.
 */
public class AuthCode {
	private static final String CODE_KEY = "authCode";

	private final String code;

	public AuthCode(String code) {
		this.code = code == null ? "" : code;
	}

	public static AuthCode createEmptyCode() {
		return new AuthCode("");
	}

	/**
	 * A missing bundle or code gives an empty, invalid code.
	 */
	public static AuthCode createFromCache(Bundle bundle) {
		return new AuthCode(bundle == null ? null : bundle.getString(CODE_KEY));
	}

	public boolean isValid() {
		return code.length() > 0;
	}

	public String getCode() {
		return code;
	}

	public Bundle toCacheBundle() {
		Bundle bundle = new Bundle();
		bundle.putString(CODE_KEY, code);
		// Stored with the farthest expiry, so the cached code never expires by date.
		CachingOperator.putExpirationDate(bundle, new Date(Long.MAX_VALUE));
		return bundle;
	}
}
