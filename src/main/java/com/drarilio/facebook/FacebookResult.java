/*
 * Message codes that loginCompletely posts to the login handler, one per outcome.
 */
package com.drarilio.facebook;

public class FacebookResult {
	public static final int LOGIN_SUCCESS 		= 10901;
	public static final int LOGIN_FAILED 		= 10903;
	public static final int LOGIN_EXCEPTION 	= 10904;
	public static final int LOGIN_CANCEL 		= 10902;
}
