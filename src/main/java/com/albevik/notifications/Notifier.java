package com.albevik.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Notifier extends BroadcastReceiver {

	public static void cancelAllNotification(int id){
		Activity act = UnityPlayer.currentActivity;
		AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);

		// The intent matches the one built in sendNotification, since extras are ignored when
		// matching; only the request code id picks which alarm is cancelled.
		Intent intent = new Intent(act, Notifier.class);
		am.cancel(PendingIntent.getBroadcast(act, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		Log.e("Msg", "Now Cancel Alarm Notification");		
	}
	
	
	/**
	 * *(2)Call Activity in Unity This is Must Receive Values as [FixedID] and
	 * [ID]From Program
	 * 
	 * 
	 * @param name
	 *            Notification Name
	 * @param title
	 *            Notification Title
	 * @param label
	 *            Notification Body
	 * @param second
	 *            During Time After Now
	 * @param id
	 *            Alarm ID
	 * @param activeName
	 *            Activity Name Which Open AFTER Click
	 * @param alarmType
	 *            0(only one) 1(repeat)
	 * @param FixedID
	 *            1(Fixed ID) 0(From Program)
	 * * 
	 */
	public static void sendNotification(String name, String title,
			String label, int second, int id, String activeName, int alarmType,
			int FixedID) {

		Calendar calendar = Calendar.getInstance();
		// The alarm fires at now plus second seconds, in wall-clock time.
		calendar.add(Calendar.SECOND, second);

		// //App Logs///
		SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		
		Log.e("Msg",
				String.format("(ID:%d)Set Time: %s",id,dateFormatter.format(calendar.getTime())));

		Activity act = UnityPlayer.currentActivity;

		AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(act, Notifier.class);		
		intent.putExtra("name", name);
		intent.putExtra("title", title);
		intent.putExtra("label", label);
		// When FixedID is 1, the extra "id" is the literal 1, so every such alarm posts under
		// notification id 1 and replaces the last one.
		if (FixedID == 1) {
			intent.putExtra("id", FixedID);
		} else {
			intent.putExtra("id", id);
		}
		intent.putExtra("active", activeName);

		// An alarmType other than 0 or 1 gives null here, and switching on null throws a
		// NullPointerException.
		AlarmType type = AlarmType.ById(alarmType);
		switch (type) {
		case OnlyOne:
			// The request code is id, so a later alarm with the same id replaces this one through
			// the same PendingIntent.
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					PendingIntent.getBroadcast(act, id, intent,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			Log.e("Msg", "Now Set Only One Alarm Notification");
			break;
		case Repeat:
			am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(act, id, intent,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

			Log.e("Msg", "Now Set Repeat Alarm Notification");
			
			break;
		}

	}

	/**
	 * (1)Receive Notifications
	 * 
	 * Default App Icon is "arpg_ticon"
	 * 
	 * Get ID "id"
	 * 
	 * */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Receive Notification ID Value
		int notificationValue = intent.getIntExtra("id", 0);

		// //App Logs///
		SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();		
		
		Log.e("Msg",
				String.format("(ID:%d)Receive Time: %s",intent.getIntExtra("id", 0),dateFormatter.format(c.getTime())));

		Class<?> activityClass = null;

		// When the "active" class cannot be loaded, no notification is posted.
		try {
			activityClass = context
					.getClassLoader()
					.loadClass(intent.getStringExtra("active"));

		} catch (Exception e) {
			Log.e("Msg", "No activity to open: " + intent.getStringExtra("active"), e);
			return;
		}

		// Gives 0 when the drawable is missing from the package.
		int resID = context.getResources().getIdentifier("arpg_ticon", "drawable",
				context.getPackageName());
		
		Log.e("RESID",Integer.toString(resID));
		
		
		
		// styleID is only logged here; densities above extra-extra-high fall into the default and
		// share level 4.
		int styleID = 0;
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int density = dm.densityDpi;

			switch (density) {
			case DisplayMetrics.DENSITY_LOW:
				styleID = 0;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				styleID = 1;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				styleID = 2;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				styleID = 3;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				styleID = 4;
				break;
			default:
				styleID = 4;
				break;
			}
		} catch (Exception e) {
			Log.e("Set Icon Size Error", e.getMessage());
		}
		
		Log.e("RESID_LEVEL",Integer.toString(styleID));

		NotificationManager noticeManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// 直接打开Android客户端
        Intent notificationIntent = new Intent(context, activityClass);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and only the immutable flag, so all notifications share one PendingIntent
        // for the same class.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		
		// Below API 11, which has no Notification.Builder, the notification is built with the legacy
		// constructor; from 11 on the compat builder is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

			// Create Notification
			Notification notification = new Notification(resID,
					intent.getStringExtra("title"),
					System.currentTimeMillis());

			// Set PendingIntent Into Notification
			notification.setLatestEventInfo(context,intent.getStringExtra("name"),intent.getStringExtra("label"), pendingIntent);
			// Remove Notice When Clicked
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			// Create Sound
			notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
			// This sets the sound explicitly, so DEFAULT_SOUND is left out of the defaults above.
			notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			// Send Notification
			noticeManager.notify(notificationValue, notification);
		} else {

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);
			Notification notification = builder
					.setContentIntent(pendingIntent)
					.setSmallIcon(resID)
					.setTicker(intent.getStringExtra("title"))
					.setWhen(System.currentTimeMillis())
					.setContentTitle(intent.getStringExtra("name"))
					.setContentText(intent.getStringExtra("label"))
					.setAutoCancel(true)
					.setSound(
							RingtoneManager
									.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.build();
			noticeManager.notify(notificationValue, notification);
		}
		
		Log.e("Msg", "Send Notification......Over");

	}

}
