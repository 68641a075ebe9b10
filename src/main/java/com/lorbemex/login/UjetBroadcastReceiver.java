/*
 * Broadcast receiver that reads the "message" string extra of each incoming intent.
 */
package com.lorbemex.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收廣播
 */
public class UjetBroadcastReceiver extends BroadcastReceiver {

	public UjetBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getExtras().getString("message");
	}
}
