/*
 * Exercises the SDK's helper classes under HttpClientRunner, with PortalStandIn started and
 * stopped around each test. It covers the UpdateAPP version check and install intent, Downloader,
 * AssetsUtil, Permission, Language and the AppLaunch analytics calls. It also covers the
 * FloatingMenu windows, LoadingView, MessageDialogBuilder and CustomTextView. The views helper
 * reads the views held by the shadowed WindowManager, so windows added or removed by the code
 * under test can be checked. The touch helper sends single synthetic touch events.
 */
package com.lorbemex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.drarilio.floatingmenu.FloatingMenu;
import com.drarilio.network.DownloadLinstener;
import com.drarilio.network.Downloader;
import com.facebook.appevents.AppEventsLogger;
import com.fenberix.im.sdk.lib.assets.AssetsUtil;
import com.lorbemex.login.CONST;
import com.lorbemex.login.CustomTextView;
import com.lorbemex.login.LoadingView;
import com.lorbemex.payment.UpdateAPP;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.HttpClientRunner;
import stubs.PortalStandIn;
import stubs.Waits;

@RunWith(HttpClientRunner.class)
public class SdkUtilitiesTest {
	private Activity game;

	@Before
	public void setUp() throws Exception {
		PortalStandIn.start();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		PortalStandIn.stop();
	}

	/** The game checks off the UI thread, as a network call must run. */
	private boolean checkVersion(String packageName, int versionCode) throws Exception {
		// The one-element array lets the lambda hand its result back, and join makes that write
		// visible before it is read.
		boolean[] offered = new boolean[1];
		Thread worker = new Thread(() -> offered[0] = new UpdateAPP().doCheckVersion(game, packageName, versionCode));
		worker.start();
		worker.join();
		Waits.until(() -> true);
		return offered[0];
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		// An installed version 10 is older than the offered build, so an update dialog is offered.
		// Checking with 12 below returns false and shows the up-to-date toast instead.
		assertTrue(checkVersion("com.lorbemex.login", 10));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Version 1.2 is available", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download starts only after the positive button is clicked, so the test waits for the
		// install activity.
		Waits.until(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent install = shadowOf(game).getNextStartedActivity();
		// The install intent carries the APK MIME type and a content URI with read permission
		// granted. Reading that URI gives back the downloaded file's bytes.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream apk = game.getContentResolver().openInputStream(install.getData())) {
			assertEquals("APK placeholder game-12.apk", new String(apk.readAllBytes(), StandardCharsets.UTF_8));
		}

		assertFalse(checkVersion("com.lorbemex.login", 12));
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

		// This package is offered an update. After the click, its link is refused with a toast
		// rather than starting an install.
		assertTrue(checkVersion("com.example.plainlink", 1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until(() -> "無效的連結路徑".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void picturesAreDownloadedIntoTheFilesFolder() {
		final List<String> heard = new CopyOnWriteArrayList<>();
		DownloadLinstener listener = new DownloadLinstener() {
			public void onDownloadCompleted() {
				heard.add("done");
			}

			public void onError(int status) {
				heard.add("error " + status);
			}
		};
		Downloader downloader = new Downloader(game);
		downloader.addDLListener(listener);
		downloader.DownloadImages("http://www.login-portal.example/pic/one.png", "one.png", 0, "/pics");
		// A single image and a list of two each report onDownloadCompleted once, which gives
		// "[done, done]" after two calls.
		Waits.until(() -> !heard.isEmpty());
		downloader.DownloadImages(new ArrayList<>(Arrays.asList("http://www.login-portal.example/pic/a.png",
				"http://www.login-portal.example/pic/b.png")), new ArrayList<>(Arrays.asList("a.png", "b.png")), 0, "/pics");
		Waits.until(() -> heard.size() == 2);
		assertEquals("[done, done]", heard.toString());
		for (String name : new String[] { "one.png", "a.png", "b.png" }) {
			assertTrue(name, new File(game.getFilesDir() + "/pics", name).length() > 0);
		}

		// One URL against two names is refused at once with INPUT_EXCEPTION. It is checked without
		// waiting.
		downloader.DownloadImages(new ArrayList<>(Arrays.asList("http://www.login-portal.example/pic/c.png")),
				new ArrayList<>(Arrays.asList("c.png", "d.png")), 0, "/pics");
		assertEquals("error " + Downloader.INPUT_EXCEPTION, heard.get(2));

		// With no active network the download reports NO_CONNECTION. The final count of 4 shows it
		// reported only once.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		downloader.DownloadImages("http://www.login-portal.example/pic/e.png", "e.png", 0, "/pics");
		Waits.until(() -> heard.size() >= 4);
		assertEquals("error " + Downloader.NO_CONNECTION, heard.get(3));
		assertEquals(4, heard.size());
	}

	@Test
	public void assetIsCopiedKeptOrOverwritten() throws Exception {
		String folder = game.getFilesDir() + "/voice";
		File copy = new File(folder, "voice_config.json");
		// With overwrite false an existing file is kept, so the local edit survives. With true it
		// is replaced by the asset. copyAsset returns true both times.
		assertTrue(AssetsUtil.copyAsset(game, "voice_config.json", folder, false));
		String asset = new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8);
		assertTrue(asset.contains("placeholder sound table"));

		Files.write(copy.toPath(), "local".getBytes(StandardCharsets.UTF_8));
		assertTrue(AssetsUtil.copyAsset(game, "voice_config.json", folder, false));
		assertEquals("local", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
		assertTrue(AssetsUtil.copyAsset(game, "voice_config.json", folder, true));
		assertEquals(asset, new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

		try {
			// A missing asset throws a RuntimeException and logs under the tag AssetsUtil.
			AssetsUtil.copyAsset(game, "missing.bin", folder, false);
			throw new AssertionError("a missing asset was copied");
		} catch (RuntimeException expected) {
			assertFalse(ShadowLog.getLogsForTag("AssetsUtil").isEmpty());
		}
	}

	@Test
	public void permissionsAreCheckedRequestedAndMerged() {
		// Only CAMERA is granted. checkPermission returns true while some are missing, and
		// getPermissionList keeps the missing ones in their original order. The result list holds
		// 0 for granted and -1 for denied, in input order, giving "0,-1,-1".
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Permission permission = Permission.getInstance();
		ArrayList<String> wanted = new ArrayList<>(Arrays.asList(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION));
		assertTrue(permission.checkPermission(game, wanted));
		assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION),
				permission.getPermissionList());
		assertEquals("0,-1,-1", permission.getStringFormatResult(permission.getResultList()));

		permission.requestPermissions(game, permission.getPermissionList(), 7);
		assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION },
				shadowOf(game).getLastRequestedPermission().requestedPermissions);
		// The results fill the missing slots in order: RECORD_AUDIO gets 0 and
		// ACCESS_FINE_LOCATION gets -1, so the list becomes "0,0,-1". A null list formats as "".
		permission.updateResultList(new int[] { 0, -1 });
		assertEquals("0,0,-1", permission.getStringFormatResult(permission.getResultList()));
		assertEquals("", permission.getStringFormatResult(null));

		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Once every listed permission is granted, checkPermission returns false.
		assertFalse(permission.checkPermission(game, new ArrayList<>(Arrays.asList(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO))));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void languageSetsTheLocale() {
		// zh_TW sets the traditional Chinese locale and zh_CN the simplified one. Any other code,
		// such as fr, falls back to English and stores "en" as the language.
		Language.setLaguage(game, "zh_TW");
		assertEquals(Locale.TRADITIONAL_CHINESE, game.getResources().getConfiguration().locale);
		assertEquals("zh_TW", CONST.applicationLanguage);
		Language.setLaguage(game, "zh_CN");
		assertEquals(Locale.SIMPLIFIED_CHINESE, game.getResources().getConfiguration().locale);
		assertEquals("zh_CN", CONST.applicationLanguage);
		Language.setLaguage(game, "fr");
		assertEquals(Locale.ENGLISH, game.getResources().getConfiguration().locale);
		assertEquals("en", CONST.applicationLanguage);
	}

	@Test
	public void analyticsReachFacebookAndAppsFlyer() {
		AppEventsLogger.EVENTS.clear();
		AppsFlyerLib.EVENTS.clear();
		// Activation registers an app id with the Facebook event logger and sets the AppsFlyer
		// key.
		AppLaunch.activateApp(game);
		assertTrue(AppEventsLogger.ACTIVATED.contains("100000000000001"));
		assertEquals("appsflyer-dev-key", AppsFlyerLib.appsFlyerKey);

		AppLaunch launch = AppLaunch.getInstance(game);
		// "$4.99" reaches Facebook as a 4.99 purchase. The "free" purchase reaches only AppsFlyer,
		// as af_price=free. NOVICE_TEACHING reaches Facebook as "501", and level 3 with score 1200
		// as LEVEL_ACHIEVED. Each of the four calls adds one AppsFlyer event, but only three add
		// Facebook events.
		launch.trackPurchase(game, "gem_pack_1", "$4.99", "USD");
		launch.trackPurchase(game, "gem_pack_2", "free", "USD");
		launch.trackCustomEvent(game, AppLaunch.NOVICE_TEACHING);
		launch.trackLevelEvent(game, 3, 1200);

		assertEquals(Arrays.asList("purchase 4.99 USD", "501", "LEVEL_ACHIEVED"), AppEventsLogger.EVENTS);
		assertEquals("USD", AppsFlyerLib.currencyCode);
		assertEquals(4, AppsFlyerLib.EVENTS.size());
		assertTrue(AppsFlyerLib.EVENTS.get(0).contains("af_price=4.99"));
		assertTrue(AppsFlyerLib.EVENTS.get(1).contains("af_price=free"));
		assertTrue(AppsFlyerLib.EVENTS.get(3).startsWith("af_level_achieved="));
		assertTrue(AppsFlyerLib.EVENTS.get(3).contains("af_score=1200"));
	}

	private static List<View> views(WindowManager windows) {
		return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void floatingMenuTogglesMovesHidesAndCloses() {
		// The menu adds two windows besides the activity's decor view, the bar first and then the
		// button, with the bar hidden at first.
		CONST.isFloatingMenuOpen = true;
		FloatingMenu menu = new FloatingMenu(game, game.getWindow());
		WindowManager windows = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
		List<View> added = new ArrayList<>(views(windows));
		added.removeIf(view -> view == game.getWindow().getDecorView());
		assertEquals(2, added.size());
		View bar = added.get(0);
		View button = added.get(1);
		assertEquals(View.GONE, bar.getVisibility());

		// A press and release without moving toggles the bar to visible.
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		touch(button, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(View.VISIBLE, bar.getVisibility());

		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		// The drag distances are 50-10 = 40 and 60-10 = 50, which match the asserted button
		// params. A drag does not toggle the bar.
		touch(button, MotionEvent.ACTION_MOVE, 50, 60);
		touch(button, MotionEvent.ACTION_UP, 50, 60);
		assertEquals(40, menu.floatingButtonParams.x);
		assertEquals(50, menu.floatingButtonParams.y);
		assertEquals(View.VISIBLE, bar.getVisibility());

		// The static calls hide and show both the button and the bar together.
		FloatingMenu.floatingViewGone();
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(View.GONE, bar.getVisibility());
		FloatingMenu.floatingViewVisible();
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(View.VISIBLE, bar.getVisibility());

		// close removes both windows from the window manager.
		menu.close(game);
		assertFalse(views(windows).contains(bar));
		assertFalse(views(windows).contains(button));

		new FloatingMenu(game, game.getWindow());
		List<View> hidden = new ArrayList<>(views(windows));
		hidden.removeIf(view -> view == game.getWindow().getDecorView());
		// Building a second menu removes every window the earlier menu had added.
		new FloatingMenu(game, game.getWindow());
		for (View view : hidden) {
			assertFalse(views(windows).contains(view));
		}
	}

	@Test
	public void loadingViewMessageDialogAndFittedText() {
		WindowManager windows = game.getWindowManager();
		// The loading view is added as its own window, with its text in view 0x501. dismiss
		// removes it.
		View loading = LoadingView.getInstance().addView(game, "Loading…");
		assertTrue(views(windows).contains(loading));
		assertEquals("Loading…", ((TextView) loading.findViewById(0x501)).getText().toString());
		LoadingView.getInstance().dismiss();
		assertFalse(views(windows).contains(loading));

		// Message dialogs show their text in view 513. Button 514 dismisses the dialog when no
		// listener is set. With a listener it runs the listener instead and the dialog stays
		// showing.
		new MessageDialogBuilder(game).setMessage("Saved").build().show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Saved", ((TextView) dialog.findViewById(513)).getText().toString());
		dialog.findViewById(514).performClick();
		assertFalse(dialog.isShowing());
		final boolean[] clicked = { false };
		new MessageDialogBuilder(game).setMessage("Retry?").setOnclickListener(v -> clicked[0] = true).build().show();
		ShadowDialog.getLatestDialog().findViewById(514).performClick();
		assertTrue(clicked[0]);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// A larger width gives a wider fitted text, and a larger height gives a larger text size.
		// Fitting an empty string must not throw.
		float density = game.getResources().getDisplayMetrics().density;
		CustomTextView narrow = new CustomTextView(game, density);
		narrow.setViewSizeForWidth("Season rewards", 200, 400);
		CustomTextView wide = new CustomTextView(game, density);
		wide.setViewSizeForWidth("Season rewards", 600, 400);
		assertTrue(wide.getTextWidth("Season rewards") > narrow.getTextWidth("Season rewards"));
		CustomTextView tall = new CustomTextView(game, density);
		tall.setViewSizeForHeight("Season rewards", 120);
		CustomTextView low = new CustomTextView(game, density);
		low.setViewSizeForHeight("Season rewards", 40);
		assertTrue(tall.getTextSize() > low.getTextSize());
		new CustomTextView(game, density).setViewSizeForWidth("", 200, 400);
	}
}
