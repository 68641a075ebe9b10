/*
 * Stand-in for the AppsFlyer SDK (ad attribution): keeps what it is given.
 */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
	public static String appsFlyerKey;
	public static String currencyCode;
	public static int trackingsSent;
	/** Each event as "name=values", oldest first. */
	public static final List<String> EVENTS = new ArrayList<>();

	public static void setAppsFlyerKey(String key) {
		appsFlyerKey = key;
	}

	public static void sendTracking(Context context) {
		// Counts calls; the SDK sends a report.
		trackingsSent++;
	}

	public static void setCurrencyCode(String code) {
		currencyCode = code;
	}

	public static void trackEvent(Context context, String eventName, Map<String, Object> values) {
		EVENTS.add(eventName + "=" + values);
	}
}
