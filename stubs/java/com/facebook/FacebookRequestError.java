/*
 * Stand-in for the Facebook SDK (sign-in and share service): the error of a Graph request.
 */
package com.facebook;

public class FacebookRequestError {
	private final int statusCode;
	private final String errorMessage;

	public FacebookRequestError(int statusCode, String errorMessage) {
		this.statusCode = statusCode;
		this.errorMessage = errorMessage;
	}

	public int getRequestStatusCode() {
		return statusCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError status:" + statusCode + ", message:" + errorMessage + "}";
	}
}
