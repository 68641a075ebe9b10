/*
 * Turns missing values into defaults in the constructor, so no field is ever null. A token
 * round-trips through a Bundle for the token cache, with the expiry stored under CachingOperator's
 * shared key.
 */
package com.solnonia.login.model;

import android.os.Bundle;

import com.solnonia.login.constant.IdentityType;
import com.solnonia.login.operator.CachingOperator;

import java.util.Date;

/**
 * A member's access token, from the telecom SSO or from Facebook. A token given without an expiry
 * date (the SSO's) does not expire.
 */
public class AccessToken {
	private static final String TOKEN_KEY = "token";
	private static final String TYPE_KEY = "type";
	private static final String ISSUED_KEY = "issued";

	private final String token;
	private final Date expires;
	private final IdentityType type;
	private final Date issued;

	public AccessToken(String token, Date expires, IdentityType type, Date issued) {
		this.token = token == null ? "" : token;
		// A null expiry becomes the latest possible Date, so such a token stays valid as long as
		// its text is non-empty.
		this.expires = expires == null ? new Date(Long.MAX_VALUE) : expires;
		this.type = type == null ? IdentityType.NONE : type;
		this.issued = issued == null ? new Date() : issued;
	}

	public static AccessToken createEmptyToken() {
		// An expiry at the epoch, plus empty text, makes the empty token invalid on both counts.
		return new AccessToken("", new Date(0), IdentityType.NONE, null);
	}

	public static AccessToken createFromCache(Bundle bundle) {
		if (bundle == null || bundle.getString(TOKEN_KEY) == null) {
			return createEmptyToken();
		}
		// A bundle with no expiry key yields a null expiry and so never expires. A missing issued
		// time reads as 0, the epoch. An unknown type name makes valueOf throw.
		return new AccessToken(bundle.getString(TOKEN_KEY), CachingOperator.getExpirationDate(bundle),
				IdentityType.valueOf(bundle.getString(TYPE_KEY, IdentityType.NONE.name())),
				new Date(bundle.getLong(ISSUED_KEY)));
	}

	public boolean isValid() {
		// Valid needs non-empty text and a current time strictly before the expiry.
		return token.length() > 0 && new Date().before(expires);
	}

	public String getToken() {
		return token;
	}

	public IdentityType getType() {
		return type;
	}

	public Bundle toCacheBundle() {
		Bundle bundle = new Bundle();
		bundle.putString(TOKEN_KEY, token);
		bundle.putString(TYPE_KEY, type.name());
		bundle.putLong(ISSUED_KEY, issued.getTime());
		CachingOperator.putExpirationDate(bundle, expires);
		return bundle;
	}
}
