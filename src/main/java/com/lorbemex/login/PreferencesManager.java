/*
 * Wraps the CONST.PREFS_NAME preferences opened with CONST.PREFS_MODE; a missing string reads back
 * as "", and each write is committed at once.
 */
package com.lorbemex.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the SDK's "ujet_login_sdk" preferences.
 */
public class PreferencesManager {

	private final SharedPreferences prefs;

	public PreferencesManager(Context context) {
		prefs = context.getSharedPreferences(CONST.PREFS_NAME, CONST.PREFS_MODE);
	}

	public String getStringValue(String key) {
		return prefs.getString(key, "");
	}

	public void setStringValue(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
