package com.solnonia.login.utils;

import android.util.Log;

/**
 * The member login's log; debug and info lines are written only when debugging is on.
 */
public class L {
	private static final String TAG = "TWMLogin";
	private static boolean debugEnable = false;

	public static void setDebugEnable(boolean enable) {
		// Static, so one switch covers every caller.
		debugEnable = enable;
	}

	public static void d(String msg) {
		if (debugEnable) {
			Log.d(TAG, msg);
		}
	}

	public static void d(String msg, Throwable t) {
		if (debugEnable) {
			Log.d(TAG, msg, t);
		}
	}

	public static void i(String msg) {
		if (debugEnable) {
			Log.i(TAG, msg);
		}
	}

	public static void e(String msg) {
		// String.valueOf keeps a null message from reaching Log, which rejects null.
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, String.valueOf(msg), t);
	}
}
