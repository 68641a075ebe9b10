/*
 * Stores the member in its own preferences file; hasInformation looks for a non-empty "userId"
 * string, the key UserInfo writes under.
 */
package com.solnonia.login.operator;

import android.content.Context;
import android.os.Bundle;

/**
 * The member cache of the member login.
 */
public class UserInfoCachingOperator extends CachingOperator {

	public UserInfoCachingOperator(Context context) {
		super(context, "com.solnonia.login.UserInfoCachingOperator");
	}

	public static boolean hasInformation(Bundle bundle) {
		return hasInformation(bundle, "userId");
	}
}
