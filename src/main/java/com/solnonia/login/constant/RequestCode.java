package com.solnonia.login.constant;

/**
 * The request codes of the member login screens.
 */
public enum RequestCode {
	/**
	 * These must stay distinct so each screen's result is told apart.
	 */
	LOGIN(0x7a01), FB_LOGIN(0x7a02), ENTRY_PHONE(0x7a03), SSO_LOGIN(0x7a04), VERIFY_SMS(0x7a05);

	private final int requestCode;

	RequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}
}
