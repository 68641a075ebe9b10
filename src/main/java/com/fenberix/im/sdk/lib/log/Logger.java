package com.fenberix.im.sdk.lib.log;

import android.util.Log;

/**
 * Log output of the SDK's library parts.
 */
public class Logger {

	/**
	 * Writes msg at error level under tag through Android's Log.
	 */
	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
