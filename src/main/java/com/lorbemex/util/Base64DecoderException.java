package com.lorbemex.util;

/**
 * Thrown by {@link Base64#decode(String)} for text that isn't standard Base64.
 */
public class Base64DecoderException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so every caller of decode must handle bad input.
	 */
	public Base64DecoderException(String message) {
		super(message);
	}
}
