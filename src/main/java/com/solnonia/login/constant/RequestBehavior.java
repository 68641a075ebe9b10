package com.solnonia.login.constant;

/**
 * The member sign-in service's requests; each one's toString() is its path.
 */
public enum RequestBehavior implements Behavior {
	/**
	 * Paths are relative, with no leading slash. name() still gives the constant's name.
	 */
	VERIFY_AUTH_CODE("auth/verifyAuthCode"),
	LOG_OUT("auth/logout"),
	PREPARE_LOGIN("auth/prepareLogin"),
	START_LOGIN("auth/startLogin"),
	ENTRY_PHONE("auth/entryPhone"),
	VERIFY_SMS("auth/verifySms"),
	IS_NET_IN("auth/isNetIn");

	private final String path;

	RequestBehavior(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return path;
	}
}
