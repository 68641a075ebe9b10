package com.solnonia.login.operator;

import android.content.Context;
import android.os.Bundle;

/**
 * The auth code cache of the member login.
 */
public class AuthCodeCachingOperator extends CachingOperator {

	public AuthCodeCachingOperator(Context context) {
		// A new file name leaves codes saved earlier unread.
		super(context, "com.solnonia.login.AuthCodeCachingOperator");
	}

	public static boolean hasInformation(Bundle bundle) {
		return hasInformation(bundle, "authCode");
	}
}
