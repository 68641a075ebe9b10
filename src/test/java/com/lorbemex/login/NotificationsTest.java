/*
 * Covers four notification paths. Notifier schedules a daily alarm, posts a notification when the
 * fired intent is delivered, and cancels it by id. MyGCMBroadcastReceiver hands push intents to
 * GCMIntentService, which posts a notification unless the PREFS_GCM_OPEN preference is off.
 * ShowDialog shows an opened push and reports it to the portal. DateConnect runs a queue of HTTP
 * requests in order. setUp starts PortalStandIn and makes a fresh activity
 * UnityPlayer.currentActivity, and tearDown stops the portal.
 */
package com.lorbemex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevik.notifications.Notifier;
import com.drarilio.network.DateConnect;
import com.drarilio.network.IConnectRequest;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.PortalStandIn;
import stubs.Views;
import stubs.Waits;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	private Activity game;
	private PortalStandIn portal;

	@Before
	public void setUp() throws Exception {
		portal = PortalStandIn.start();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;
	}

	@After
	public void tearDown() {
		PortalStandIn.stop();
	}

	/** A host app whose label is a plain string: its labelRes is 0. */
	private void labelIsAPlainString() {
		// With labelRes at 0 the label is taken from nonLocalizedLabel, so notification and dialog
		// titles can be compared with a fixed string.
		game.getApplicationInfo().labelRes = 0;
		game.getApplicationInfo().nonLocalizedLabel = "Castle Game";
	}

	private List<Notification> posted() {
		NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// The shadow keeps every notification posted through this manager, so a count shows how
		// many were posted.
		return shadowOf(manager).getAllNotifications();
	}

	@Test
	public void localNotificationIsScheduledPostedAndCancelled() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		long before = System.currentTimeMillis();
		// A delay of 60 becomes a trigger at least 60000 ms after before. The upper bound of 70000
		// leaves room for slow runs. The id 7 is the one passed to cancelAllNotification below.
		Notifier.sendNotification("Castle", "Energy full", "Come back and fight", 60, 7, GCMSetting.class.getName(), 1, 0);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() < before + 70000);
		// The PendingIntent the alarm would fire. Delivering it by hand to a new Notifier stands
		// in for the alarm going off.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();

		new Notifier().onReceive(game, fired);

		assertEquals(1, posted().size());
		Notification notification = posted().get(0);
		assertEquals("Energy full", notification.tickerText.toString());
		assertEquals(Utilities.getDrawableID(game, "arpg_ticon"), notification.icon);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(GCMSetting.class.getName(), opens.getComponent().getClassName());

		// Cancelling id 7 removes the alarm scheduled above, leaving none.
		Notifier.cancelAllNotification(7);
		assertNull(alarms.getNextScheduledAlarm());

		// When the activity named in the fired intent cannot be resolved, onReceive posts nothing
		// new, so the count stays at 1.
		fired.putExtra("active", "com.example.NoSuchActivity");
		new Notifier().onReceive(game, fired);
		assertEquals(1, posted().size());
	}

	@Test
	public void pushMessagePostsANotificationUnlessSwitchedOff() throws Exception {
		labelIsAPlainString();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Double credits today")
				.putExtra("msg_url", "http://www.login-portal.example/event").putExtra("msg_id", "55");
		// The receiver only starts GCMIntentService. The service is then built from that started
		// intent, and handleIntent runs it on the test thread.
		new MyGCMBroadcastReceiver().onReceive(game, push);
		Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());

		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();

		assertEquals(1, posted().size());
		Notification notification = posted().get(0);
		assertEquals("Double credits today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Castle Game", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("http://www.login-portal.example/event",
				shadowOf(notification.contentIntent).getSavedIntent().getDataString());
		// With default preferences the push notification vibrates.
		assertTrue((notification.defaults & Notification.DEFAULT_VIBRATE) != 0);

		Intent unregistered = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "reg-1");
		new MyGCMBroadcastReceiver().onReceive(game, unregistered);
		Intent unregistering = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
		// The service is only created here, so onUnregistered can be called directly on a joined
		// thread.
		GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class, unregistering).create().get();
		// An intent service calls back on its worker thread.
		Thread worker = new Thread(() -> service.onUnregistered(game, unregistering.getStringExtra("unregistered")));
		worker.start();
		worker.join();
		Waits.until(() -> "Unregister Success".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

		// commit writes at once, so the service built next sees the push switch off. The same push
		// then posts nothing, and the count stays at 1.
		game.getSharedPreferences(CONST.PREFS_NAME, 0).edit().putBoolean(CONST.PREFS_GCM_OPEN, false).commit();
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
		assertEquals(1, posted().size());
	}

	@Test
	public void pushDialogRecordsTheOpenAndStartsTheUrl() {
		labelIsAPlainString();
		Intent show = new Intent(game, ShowDialog.class).putExtra("msg", "Season 2 is here")
				.putExtra("msg_url", "http://www.login-portal.example/season2").putExtra("msg_id", "77");
		ShowDialog dialog = Robolectric.buildActivity(ShowDialog.class, show).setup().get();
		boolean shown = false;
		boolean titled = false;
		// The message and title are found by scanning every TextView in the window, not by id.
		for (TextView text : Views.all(dialog.getWindow().getDecorView(), TextView.class)) {
			shown |= "Season 2 is here".equals(text.getText().toString());
			titled |= "Castle Game".equals(text.getText().toString());
		}
		assertTrue(shown && titled);
		List<ImageView> images = Views.all(dialog.getWindow().getDecorView(), ImageView.class);
		// The last ImageView in the dialog opens GCMSetting.
		images.get(images.size() - 1).performClick();
		assertEquals(GCMSetting.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());

		// Built now but clicked later. The button list below still comes from the first dialog.
		ShowDialog noUrl = Robolectric.buildActivity(ShowDialog.class,
				new Intent(game, ShowDialog.class).putExtra("msg", "Hi").putExtra("msg_id", "78")).setup().get();
		List<Button> buttons = Views.buttons(dialog.getWindow().getDecorView());
		// For a push with a URL, the first button starts that URL and finishes the dialog. It also
		// reports message 77 as opened to the portal. That report arrives later, hence the wait.
		buttons.get(0).performClick();
		assertEquals("http://www.login-portal.example/season2", shadowOf(dialog).getNextStartedActivity().getDataString());
		assertTrue(dialog.isFinishing());
		Waits.until(() -> portal.openedPushes.contains("77"));

		// Without msg_url, the first button starts LoginView instead.
		Views.buttons(noUrl.getWindow().getDecorView()).get(0).performClick();
		assertEquals("com.ralrovo.support.LoginView",
				shadowOf(noUrl).getNextStartedActivity().getComponent().getClassName());

		ShowDialog closed = Robolectric.buildActivity(ShowDialog.class, show).setup().get();
		// The second button closes the dialog without starting anything.
		Views.buttons(closed.getWindow().getDecorView()).get(1).performClick();
		assertTrue(closed.isFinishing());
		assertNull(shadowOf(closed).getNextStartedActivity());
	}

	@Test
	public void requestQueueAnswersInOrderAndReportsFailures() {
		final List<String> heard = new CopyOnWriteArrayList<>();
		IConnectRequest listener = new IConnectRequest() {
			public void httpResult(JSONObject result, String key) {
				heard.add(key + " " + result.optString("gcm_id"));
			}

			public void httpError(String key, String msg) {
				heard.add(key + " error " + msg);
			}
		};
		// setAll queues the requests and startRun answers them in the order queued. A failing
		// request reports httpError with the Connect_fail text, and the queue still goes on to the
		// next one.
		DateConnect connect = new DateConnect(game);
		connect.setAll(listener, "first", "http://push.example/loginApi/login.php?type=10&gcm_id=1");
		connect.setAll(listener, "missing", "http://push.example/no/such/path");
		connect.setAll(listener, "second", "http://push.example/loginApi/login.php?type=10&gcm_id=2");
		connect.startRun();
		Waits.until(() -> heard.size() == 3);
		assertEquals("[first 1, missing error " + Utilities.getString(game, "Connect_fail") + ", second 2]",
				heard.toString());

		heard.clear();
		// A 503 reply turns into httpError with System_maintain formatted with the status.
		// Checking that no "%d" remains proves the format was applied.
		portal.maintenanceStatus = 503;
		DateConnect during = new DateConnect(game);
		during.setAll(listener, "down", "http://push.example/loginApi/login.php?type=10&gcm_id=3");
		during.startRun();
		Waits.until(() -> heard.size() == 1);
		assertEquals("down error " + String.format(Utilities.getString(game, "System_maintain"), 503), heard.get(0));
		assertFalse(heard.get(0).contains("%d"));
	}
}
