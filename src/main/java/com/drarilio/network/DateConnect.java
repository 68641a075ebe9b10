package com.drarilio.network;

import android.app.Activity;
import android.util.Log;

import com.lorbemex.login.CONST;
import com.lorbemex.login.Utilities;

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

	public final ScheduledExecutorService scheduler = Executors
			.newScheduledThreadPool(1);

	private ArrayList<String> keyArray;
	private InitRunnable initRunnable;
	private Activity activity;
	private Thread tread;

	public DateConnect(Activity activity) {
		this.activity = activity;
		keyArray = new ArrayList<String>();
		urlHash = new HashMap<String, String>();
		requestHash = new HashMap<String, IConnectRequest>();
		initRunnable = new InitRunnable();
	}

	public void setAll(IConnectRequest request, String Key, String url) {
		setSchedule(Key, url);
		setRequestListeren(Key, request);
	}

	public void startRun() {
		scheduler.schedule(initRunnable, 0, TimeUnit.MICROSECONDS);
	}

	public static void setTreadSleep(int sleep) {
		treadSleepTime = sleep;
	}

	private void setSchedule(String Key, String url) {
		keyArray.add(Key);
		urlHash.put(Key, url);
	}

	private void setRequestListeren(String Key, IConnectRequest request) {
		requestHash.put(Key, request);
	}

	public class InitRunnable implements Runnable {

		public void run() {

			if (CONST.DEBUG)
				Log.w("InitRunnable run",
						"!keyArray.isEmpty()=" + !keyArray.isEmpty());
			if (CONST.DEBUG)
				Log.w("InitRunnable run", "keyArray.size()=" + keyArray.size());
			int index = 0;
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
				urlHash.remove(keyArray.get(index));
				requestHash.remove(keyArray.get(index));
				keyArray.remove(index);
				getContentList(url,request,key);
			}
		}

		private int getContentList(String url,IConnectRequest request,String key) {
			try {
				String HttpResult = Utilities.executeHttpRequest(url, 1, 1);

				if (CONST.DEBUG)
					Log.w("DateConnect getContentList", "url=" + url);
				if (CONST.DEBUG)
					Log.w("DateConnect getContentList", "HttpResult=" + HttpResult);

				JSONObject JBHttpResult = new JSONObject(HttpResult);
				request.httpResult(JBHttpResult, key);
				return 0;					

			} catch (Exception ex) {
				ex.printStackTrace();				
				String errorMsg = Utilities.getString(activity, "Connect_fail");
				if (CONST.CONNECT_STATUS_CODE == 408) {
					errorMsg = String.format(Utilities.getString(activity,
							"System_maintain"), 408);
				} else if (CONST.CONNECT_STATUS_CODE == 503) {
					errorMsg = String.format(Utilities.getString(activity,
							"System_maintain"), 503);
				}				
				request.httpError(key, errorMsg);
				return -1;
			}
		}
	};		

}
