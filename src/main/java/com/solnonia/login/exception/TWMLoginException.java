package com.solnonia.login.exception;

/**
 * A failure of a member sign-in request.
 */
public class TWMLoginException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TWMLoginException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Unchecked, so request code can throw it without declaring it.
	 */
	public TWMLoginException(Throwable cause) {
		super(cause);
	}
}
