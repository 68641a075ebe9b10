/*
 * Each subclass names its own private SharedPreferences file and shares load, save and clear.
 * Values move between the file and a Bundle only as String, Long or Boolean, so any other type is
 * silently dropped in either direction. The static helpers read and write the expiry under one key
 * common to all the caches.
 */
package com.solnonia.login.operator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Date;

/**
 * Keeps one Bundle of strings, longs and booleans in a SharedPreferences file of its own.
 */
public abstract class CachingOperator {
	protected static final String EXPIRATION_DATE_KEY = "expirationDate";

	private final SharedPreferences cache;

	protected CachingOperator(Context context, String cacheName) {
		cache = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
	}

	/**
	 * Returns a new Bundle each time; an empty file gives an empty Bundle.
	 */
	public Bundle load() {
		Bundle bundle = new Bundle();
		for (java.util.Map.Entry<String, ?> entry : cache.getAll().entrySet()) {
			Object value = entry.getValue();
			if (value instanceof String) {
				bundle.putString(entry.getKey(), (String) value);
			} else if (value instanceof Long) {
				bundle.putLong(entry.getKey(), (Long) value);
			} else if (value instanceof Boolean) {
				bundle.putBoolean(entry.getKey(), (Boolean) value);
			}
		}
		return bundle;
	}

	/**
	 * Merges into the file: keys absent from the bundle keep their stored values, so clear is
	 * needed to drop them. commit writes synchronously before returning.
	 */
	public void save(Bundle bundle) {
		SharedPreferences.Editor editor = cache.edit();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value instanceof String) {
				editor.putString(key, (String) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			}
		}
		editor.commit();
	}

	public void clear() {
		cache.edit().clear().commit();
	}

	/**
	 * @return the expiry kept in the bundle, or null when it has none
	 */
	public static Date getExpirationDate(Bundle bundle) {
		// The expiry is stored as epoch milliseconds, so a stored 0 gives the epoch, not null.
		return bundle != null && bundle.containsKey(EXPIRATION_DATE_KEY)
				? new Date(bundle.getLong(EXPIRATION_DATE_KEY)) : null;
	}

	/**
	 * Needs a non-null bundle and date.
	 */
	public static void putExpirationDate(Bundle bundle, Date date) {
		bundle.putLong(EXPIRATION_DATE_KEY, date.getTime());
	}

	protected static boolean hasInformation(Bundle bundle, String key) {
		return bundle != null && bundle.getString(key) != null && bundle.getString(key).length() > 0;
	}
}
