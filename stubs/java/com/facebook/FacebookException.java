/*
 * Stand-in for the Facebook SDK (sign-in and share service): a failure.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
