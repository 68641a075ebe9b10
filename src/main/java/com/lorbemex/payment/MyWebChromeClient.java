package com.lorbemex.payment;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Chrome client of the SDK's web views: passes the page's console to the log.
 */
public class MyWebChromeClient extends WebChromeClient {

	/**
	 * Returning true marks the message handled; only its text is logged, not its source or line.
	 */
	@Override
	public boolean onConsoleMessage(ConsoleMessage message) {
		Log.d("MyWebChromeClient", message.message());
		return true;
	}
}
