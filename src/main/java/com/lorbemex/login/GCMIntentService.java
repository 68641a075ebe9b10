/*
 * Handles push callbacks from the GCM library: onMessage turns the msg and msg_url extras into a
 * status-bar notification, while the error and register callbacks only log when CONST.DEBUG is
 * set, and the unregister callback also shows a toast. Whether a notification is shown, and
 * whether it sounds or vibrates, comes from three preference flags in CONST.PREFS_NAME that each
 * default to true when unset.
 */
package com.lorbemex.login;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	
	@Override
	protected void onError(Context context, String errorId) {
		if (CONST.DEBUG)
			Log.w("C2DMReceiver-onError", errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		if (CONST.DEBUG)
			Log.w("C2DMReceiver", "Received message");

		String msg = intent.getStringExtra("msg");
		String url = intent.getStringExtra("msg_url");		

		// notifies user
		int icon = Utilities.getDrawableID(context, "gcm_logo");
		// A result of 0 is not a valid resource id, so the app's own icon is used instead.
		if (icon == 0) {
			icon = getApplicationInfo().icon;
		}
		String title = getApplicationInfo().loadLabel(getPackageManager()).toString();

		Intent pushStart;
		// No url or an empty one opens the app's launch activity; any other value opens the url
		// with an ACTION_VIEW intent.
		if (url == null || url.equals("")) {
			pushStart = getPackageManager().getLaunchIntentForPackage(getPackageName());
		} else {
			pushStart = new Intent(Intent.ACTION_VIEW);
			pushStart.setData(Uri.parse(url));
		}
		
		SharedPreferences prefs = getSharedPreferences(CONST.PREFS_NAME, CONST.PREFS_MODE);
		
		//true:開 false:關
		boolean isOpen = prefs.getBoolean(CONST.PREFS_GCM_OPEN, true);
		boolean isShock = prefs.getBoolean(CONST.PREFS_GCM_SHOCK, true);
		boolean isSound = prefs.getBoolean(CONST.PREFS_GCM_SOUND, true);
		
		if(isOpen){
			long when = System.currentTimeMillis();
			// CLEAR_TOP with SINGLE_TOP reuses a running instance of the target activity at the
			// top of its task instead of stacking a new copy.
			pushStart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, pushStart, PendingIntent.FLAG_IMMUTABLE);
			// 設置震動樣式
			long[] vib = {0, 0, 0};
			final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setContentTitle(title)
					.setContentText(msg)
					.setContentIntent(pendingIntent)
					.setSmallIcon(icon)
					.setVibrate(vib)
					.setWhen(when)
					;
			
			Notification notification = builder.build();
			// 設置自動清除
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// 設置聲音
			if(isSound)
				notification.defaults |= Notification.DEFAULT_SOUND;
			// 設置震動方式
			if(isShock)
				notification.defaults |= Notification.DEFAULT_VIBRATE;

			NotificationManager notificationManager = (NotificationManager) GCMIntentService.this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			// A message without msg text is never posted; the notification id is fixed at 0, so
			// each new message replaces the one still shown.
			if (msg != null)
				notificationManager.notify(0, notification);
		
			Utilities.isBackground(context);
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		if (CONST.DEBUG)
			Log.i(toString(), "onRegistrered:" + registrationId);
	}

	@Override
	protected void onUnregistered(final Context context, String errorId) {
		if (CONST.DEBUG)
			Log.w("C2DMReceiver-onUnregistered", "got here!");
		// The service calls back on its worker thread, which has no looper for a toast.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Runs on the main thread through the posted Runnable, using the context captured
				// from the callback.
				Toast.makeText(context, "Unregister Success", Toast.LENGTH_LONG).show();
			}
		});
	}

}
