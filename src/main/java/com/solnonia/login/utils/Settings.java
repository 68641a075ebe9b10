/*
 * Reads typed values from the app's manifest meta-data and holds one shared thread pool for the
 * requests.
 */
package com.solnonia.login.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The manifest's meta-data settings and the executor that runs requests.
 */
public class Settings {
	/**
	 * A cached pool makes new threads as needed and reuses idle ones, so parallel requests don't
	 * queue behind each other.
	 */
	private static final Executor EXECUTOR = Executors.newCachedThreadPool();

	public static <T> T getMetaData(Context context, String key, Class<T> type) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData == null || !info.metaData.containsKey(key)) {
				return null;
			}
			Object value = info.metaData.get(key);
			// A value of another type gives null instead of a cast failure, so integer meta-data
			// read with String.class returns null.
			return type.isInstance(value) ? type.cast(value) : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static Executor getExecutor() {
		return EXECUTOR;
	}
}
