/*
 * Resources are looked up by name and type in the app's package. For HTTP, withParams builds the
 * query string, request turns it into a POST body for method 0, executeHttpRequest repeats request
 * up to the given number of tries, and postToPortal combines these and checks result_code. Each
 * request also records its HTTP status in CONST.CONNECT_STATUS_CODE.
 */
package com.lorbemex.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * Static helpers of the SDK: resources found by name, HTTP requests to the portal and device state.
 */
public class Utilities {

	public static int getDrawableID(Context context, String name) {
		return getID(context, name, "drawable");
	}

	public static int getItemID(Context context, String name) {
		return getID(context, name, "id");
	}

	public static int getLayoutID(Context context, String name) {
		return getID(context, name, "layout");
	}

	public static int getStyleID(Context context, String name) {
		return getID(context, name, "style");
	}

	public static int getStringID(Context context, String name) {
		return getID(context, name, "string");
	}

	public static int getXmlID(Context context, String name) {
		return getID(context, name, "xml");
	}

	public static String getString(Context context, String name) {
		return context.getString(getStringID(context, name));
	}

	private static int getID(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource matches; getString(context, name) then fails
		// with Resources.NotFoundException.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * Sends a request and returns the body of a 200 answer.
	 * @param method 1 for GET, 0 for POST (the query string is sent as the body)
	 * @param tries how many times the request is tried
	 * @throws IOException for any other status, after CONST.CONNECT_STATUS_CODE is set to it
	 */
	public static String executeHttpRequest(String url, int method, int tries) throws IOException {
		// Math.max gives even zero or negative tries one attempt, so this placeholder is always
		// replaced before the throw.
		IOException last = new IOException("no try for " + url);
		for (int i = 0; i < Math.max(1, tries); i++) {
			try {
				return request(url, method);
			} catch (IOException e) {
				// Only the last failure is thrown; with 3 tries, the third attempt's exception is
				// the one that surfaces.
				last = e;
			}
		}
		throw last;
	}

	private static String request(String url, int method) throws IOException {
		String target = url;
		byte[] body = null;
		if (method == 0 && url.indexOf('?') >= 0) {
			target = url.substring(0, url.indexOf('?'));
			body = url.substring(url.indexOf('?') + 1).getBytes("UTF-8");
		}
		// The reset means a failure before any response leaves 0 instead of the previous request's
		// status.
		CONST.CONNECT_STATUS_CODE = 0;
		HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = connection.getResponseCode();
			// The status is recorded before the check, so callers can read a failed status after
			// the exception.
			CONST.CONNECT_STATUS_CODE = status;
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " for " + target);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// The connection is released on every path, exceptions included.
			connection.disconnect();
		}
	}

	/** The url with the params (name, value, name, value...) appended to its query string, URL-encoded. */
	public static String withParams(String url, String... params) throws UnsupportedEncodingException {
		StringBuilder request = new StringBuilder(url);
		for (int i = 0; i + 1 < params.length; i += 2) {
			// A URL that already ends in '?' gets no extra separator, and one that already has a
			// query gets '&'.
			char last = request.charAt(request.length() - 1);
			request.append(request.indexOf("?") < 0 ? "?" : last == '?' ? "" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
		}
		return request.toString();
	}

	/** POSTs the params to the portal; an answer whose result_code isn't 0 throws with its result_msg. */
	public static JSONObject postToPortal(String url, String... params) throws Exception {
		JSONObject answer = new JSONObject(executeHttpRequest(withParams(url, params), 0, 1));
		// With optInt's default of 0, an answer without result_code passes here, while
		// ConnectUjetServer.run treats such an answer as a failure.
		if (answer.optInt("result_code", 0) != 0) {
			// The message is "" when the answer has no result_msg.
			throw new IOException(answer.optString("result_msg"));
		}
		return answer;
	}

	public static boolean isSdPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isOnline(Activity activity) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network counts as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isTablet(Context context) {
		// The masked size values increase with screen size, so both LARGE and XLARGE count as
		// tablets.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * True when no process of this application is in the foreground.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		// A null process list counts as being in the background.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Only the process named exactly like the package is checked; other processes of
				// the app are not considered.
				if (process.processName.equals(context.getPackageName())) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// When no process with the package's name is found, the app also counts as in the
		// background.
		return true;
	}
}
