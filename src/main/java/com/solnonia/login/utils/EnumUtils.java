package com.solnonia.login.utils;

/**
 * Finds an enum constant from the value a server sends.
 */
public class EnumUtils {

	/**
	 * @return the constant whose getValue() (or, without one, whose name) equals value; null when none does
	 */
	public static <T> T getEnumByValue(Class<T> type, String value) {
		// A type that isn't an enum has no constants and throws here.
		for (T constant : type.getEnumConstants()) {
			String own;
			try {
				own = String.valueOf(type.getMethod("getValue").invoke(constant));
			} catch (ReflectiveOperationException e) {
				// When there is no getValue() method, the constant's name is compared instead.
				own = ((Enum<?>) constant).name();
			}
			if (own.equals(value)) {
				return constant;
			}
		}
		return null;
	}
}
