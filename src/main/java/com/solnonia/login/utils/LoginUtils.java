/*
 * Stateless helpers for the login screens, each standing alone. They deal with dialogs, WebView
 * cookies, screen launching, threading, orientation and network state, and take the context or
 * activity they need as arguments.
 */
package com.solnonia.login.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;

import com.solnonia.login.AuthorizationRequest;
import com.solnonia.login.constant.RequestCode;

/**
 * Helpers of the member login screens.
 */
public class LoginUtils {

	public static void showAlert(Activity activity, String title, String message) {
		// The alert is skipped for a finishing activity, because its window is going away.
		if (activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Expires every cookie that the WebViews keep for the domain.
	 */
	public static void clearCookiesForDomain(Context context, String domain) {
		CookieManager cookieManager = CookieManager.getInstance();
		String cookies = cookieManager.getCookie(domain);
		if (cookies == null) {
			return;
		}
		// Each "name=value" pair is re-set with an empty value and a past expiry, which makes the
		// cookie manager drop it. For "a=1; b=2" this sets "a=;expires=..." and "b=;expires=...",
		// and flush then persists the change.
		for (String cookie : cookies.split(";")) {
			String[] pair = cookie.split("=");
			if (pair.length > 0) {
				cookieManager.setCookie(domain, pair[0].trim() + "=;expires=Sat, 1 Jan 2000 00:00:01 UTC;");
			}
		}
		cookieManager.flush();
	}

	/**
	 * Starts a login screen for result from the activity that made the request.
	 */
	public static void openActivity(AuthorizationRequest request, RequestCode code, Context context,
			Class<?> activityClass, Bundle extras) {
		// The context only builds the intent. The start goes through the request's delegate, so
		// the result arrives at the delegate's activity under the code's request code.
		Intent intent = new Intent(context, activityClass);
		if (extras != null) {
			intent.putExtras(extras);
		}
		request.getStartActivityDelegate().startActivityForResult(intent, code.getRequestCode());
	}

	public static void runWithHandler(Handler handler, Runnable runnable) {
		// With a null handler the runnable is dropped and never runs.
		if (handler != null) {
			handler.post(runnable);
		}
	}

	/**
	 * The orientation the screens keep: the one the activity is shown in now.
	 */
	public static int getScreenOrientation(Activity activity) {
		// Any orientation other than landscape, including undefined or square, maps to portrait.
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Returns false when the service, the Wi-Fi network info or a connection is missing.
		return info != null && info.isConnected();
	}
}
