package com.lorbemex.util;

/**
 * Standard Base64 (RFC 4648) decoding for the purchase signature check.
 */
public class Base64 {

	public static byte[] decode(String source) throws Base64DecoderException {
		try {
			// Whitespace such as line breaks is dropped first; any other character outside the
			// alphabet fails.
			return java.util.Base64.getDecoder().decode(source.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
