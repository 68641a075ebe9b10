/*
 * Holds a member's ids and name with nulls turned into empty strings. Converts to and from the
 * Bundle the user-info cache stores, using the same three keys both ways.
 */
package com.solnonia.login.model;

import android.os.Bundle;

/**
 * The member as the sign-in service knows it; an empty user id means nobody is logged in.
 */
public class UserInfo {
	private static final String USER_ID_KEY = "userId";
	private static final String USER_NAME_KEY = "userName";
	private static final String IDENTITY_ID_KEY = "identityId";

	private final String userId;
	private final String userName;
	private final String identityId;

	/**
	 * Any null argument becomes "", so the getters never return null.
	 */
	public UserInfo(String userId, String userName, String identityId) {
		this.userId = userId == null ? "" : userId;
		this.userName = userName == null ? "" : userName;
		this.identityId = identityId == null ? "" : identityId;
	}

	public static UserInfo createEmptyUserInfo() {
		return new UserInfo("", "", "");
	}

	public static UserInfo createFromCache(Bundle bundle) {
		if (bundle == null) {
			return createEmptyUserInfo();
		}
		// Keys missing from a cached bundle come back as "" rather than null;
		// UserInfoCachingOperator.hasInformation checks the same "userId" key.
		return new UserInfo(bundle.getString(USER_ID_KEY), bundle.getString(USER_NAME_KEY),
				bundle.getString(IDENTITY_ID_KEY));
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getIdentityId() {
		return identityId;
	}

	public Bundle toCacheBundle() {
		Bundle bundle = new Bundle();
		bundle.putString(USER_ID_KEY, userId);
		bundle.putString(USER_NAME_KEY, userName);
		bundle.putString(IDENTITY_ID_KEY, identityId);
		return bundle;
	}
}
