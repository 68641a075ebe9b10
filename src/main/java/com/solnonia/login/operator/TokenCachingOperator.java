/*
 * Stores the access token in its own preferences file; hasInformation looks for a non-empty
 * "token" string, the key AccessToken writes under.
 */
package com.solnonia.login.operator;

import android.content.Context;
import android.os.Bundle;

/**
 * The token cache of the member login.
 */
public class TokenCachingOperator extends CachingOperator {

	public TokenCachingOperator(Context context) {
		super(context, "com.solnonia.login.TokenCachingOperator");
	}

	public static boolean hasInformation(Bundle bundle) {
		return hasInformation(bundle, "token");
	}
}
