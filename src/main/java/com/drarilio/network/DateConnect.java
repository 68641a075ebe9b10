/*
 * Queues keyed URL requests and runs them one after another on a single background thread. setAll
 * records each key in order, together with its URL and callback. startRun submits the runnable. On
 * each pass the runnable takes the oldest key and removes its entries from all three collections.
 * It then fetches the URL and gives that key's IConnectRequest either the parsed JSON or an error
 * message.
 */
package com.drarilio.network;

import android.app.Activity;
import android.util.Log;

import com.lorbemex.login.CONST;
import com.lorbemex.login.Utilities;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DateConnect {

	private HashMap<String, String> urlHash;
	private HashMap<String, IConnectRequest> requestHash;
	private static int treadSleepTime = 1000;

	/**
	 * A single worker thread, so runs submitted by repeated startRun calls execute one at a time.
	 */
	public final ScheduledExecutorService scheduler = Executors
			.newScheduledThreadPool(1);

	private ArrayList<String> keyArray;
	private InitRunnable initRunnable;
	private Activity activity;

	public DateConnect(Activity activity) {
		this.activity = activity;
		keyArray = new ArrayList<String>();
		urlHash = new HashMap<String, String>();
		requestHash = new HashMap<String, IConnectRequest>();
		initRunnable = new InitRunnable();
	}

	/**
	 * A repeated key is queued twice, but the maps keep only its last URL and callback.
	 */
	public void setAll(IConnectRequest request, String key, String url) {
		setSchedule(key, url);
		setRequestListener(key, request);
	}

	public void startRun() {
		// With zero delay the run starts as soon as the worker is free, so the time unit has no
		// effect.
		scheduler.schedule(initRunnable, 0, TimeUnit.MICROSECONDS);
	}

	public static void setTreadSleep(int sleep) {
		treadSleepTime = sleep;
	}

	private void setSchedule(String key, String url) {
		keyArray.add(key);
		urlHash.put(key, url);
	}

	private void setRequestListener(String key, IConnectRequest request) {
		requestHash.put(key, request);
	}

	public class InitRunnable implements Runnable {

		public void run() {

			if (CONST.DEBUG)
				Log.w("InitRunnable run",
						"!keyArray.isEmpty()=" + !keyArray.isEmpty());
			if (CONST.DEBUG)
				Log.w("InitRunnable run", "keyArray.size()=" + keyArray.size());
			int index = 0;
			// index stays 0, so keys are served first in, first out until the list is empty.
			while (!keyArray.isEmpty()) {
				if (CONST.DEBUG)
					Log.w("InitRunnable run", "star run index=" + index);
				String url=urlHash.get(keyArray.get(index));
				IConnectRequest request=requestHash.get(keyArray.get(index));
				String key=keyArray.get(index);
				if (CONST.DEBUG)
					Log.w("InitRunnable run", "url=" + url);
				if (CONST.DEBUG)
					Log.w("InitRunnable run", "key="+key);
				// Removing the entries is what shrinks keyArray. Without these removals the loop
				// would repeat the same key forever.
				urlHash.remove(keyArray.get(index));
				requestHash.remove(keyArray.get(index));
				keyArray.remove(index);
				getContentList(url,request,key);
			}
		}

		private int getContentList(String url,IConnectRequest request,String key) {
			try {
				// A failed request, unparseable JSON, or an exception thrown inside the callback's
				// httpResult all land in the catch and become an httpError for this key.
				String httpResult = Utilities.executeHttpRequest(url, 1, 1);

				if (CONST.DEBUG)
					Log.w("DateConnect getContentList", "url=" + url);
				if (CONST.DEBUG)
					Log.w("DateConnect getContentList", "HttpResult=" + httpResult);

				JSONObject jsonResult = new JSONObject(httpResult);
				request.httpResult(jsonResult, key);
				return 0;					

			} catch (Exception ex) {
				ex.printStackTrace();				
				String errorMsg = Utilities.getString(activity, "Connect_fail");
				// CONST.CONNECT_STATUS_CODE is a shared static read after the failure. A 408 or
				// 503 replaces the Connect_fail text with System_maintain formatted with that
				// code.
				if (CONST.CONNECT_STATUS_CODE == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
					errorMsg = String.format(Utilities.getString(activity,
							"System_maintain"), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
				} else if (CONST.CONNECT_STATUS_CODE == HttpURLConnection.HTTP_UNAVAILABLE) {
					errorMsg = String.format(Utilities.getString(activity,
							"System_maintain"), HttpURLConnection.HTTP_UNAVAILABLE);
				}				
				// The key goes into the first parameter, which IConnectRequest names errorCode.
				request.httpError(key, errorMsg);
				return -1;
			}
		}
	};		

}
