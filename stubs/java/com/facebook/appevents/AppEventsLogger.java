/*
 * Stand-in for the Facebook SDK's AppEventsLogger (analytics): keeps the events it is given.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
	/** The app ids activated, oldest first. */
	public static final List<String> ACTIVATED = new ArrayList<>();
	/** Each event or purchase logged, oldest first. */
	public static final List<String> EVENTS = new ArrayList<>();

	public static void activateApp(Context context, String applicationId) {
		ACTIVATED.add(applicationId);
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	/**
	 * The SDK logs these parameters; this stub drops them.
	 */
	public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
		EVENTS.add("purchase " + amount + " " + currency.getCurrencyCode());
	}

	public void logEvent(String eventName) {
		EVENTS.add(eventName);
	}
}
