/*
 * Treats null, empty and whitespace-only strings alike as empty.
 */
package com.teltatro.friday.platform.utils;

public class HfStringUtils {

	public static boolean isEmpty(String target) {
		return target == null || target.trim().length() <= 0;
	}

}
