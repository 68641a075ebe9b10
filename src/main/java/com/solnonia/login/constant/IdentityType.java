package com.solnonia.login.constant;

/**
 * Who issued a member's access token: nobody yet, the telecom SSO or Facebook.
 */
public enum IdentityType {
	/**
	 * Cached by name(), so renaming a constant makes old cached tokens fail to load.
	 */
	NONE, TWM, FB
}
