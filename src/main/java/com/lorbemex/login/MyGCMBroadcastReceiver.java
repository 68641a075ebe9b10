/*
 * Makes GCM broadcasts start the intent service whose class name this returns.
 */
package com.lorbemex.login;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class MyGCMBroadcastReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.lorbemex.login.GCMIntentService";
	}
}
