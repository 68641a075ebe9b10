/*
 * Runs the GamePay checkout under Robolectric. executePayment starts GamePayProcess, whose list
 * offers three pay ways, and each test taps one and plays the other side of that flow. For the web
 * way the test fetches the posted order page and calls its JavaScript result. For the app way it
 * answers the request intent. For the telecom game-cash way it first logs in a TWMSession and then
 * opens PayActivity. Outcomes are read from the listener strings in heard and from PreviousOrder.
 */
package com.drarilio.gamepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbemex.login.CONST;
import com.lorbemex.login.Utilities;
import com.solnonia.login.TWMSession;
import com.solnonia.login.listener.LoginCallback;
import com.solnonia.login.model.TWMLoginData;
import com.solnonia.pt.gamecashflow.PayActivity;
import com.teltatro.friday.platform.HfOptionCode;
import com.teltatro.friday.platform.HfPayInfo;
import com.teltatro.friday.platform.HfPlatform;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.FridayAppStandIn;
import stubs.MemberStandIn;
import stubs.PortalStandIn;
import stubs.StoreStandIn;
import stubs.Views;
import stubs.Waits;

@RunWith(RobolectricTestRunner.class)
public class GamePayTest {
	private PortalStandIn portal;
	private Activity game;
	private final List<String> heard = new CopyOnWriteArrayList<>();
	private final PurchaseCompleteListener listener = new PurchaseCompleteListener() {
		public void Sucess() {
			heard.add("success");
		}

		public void Fail() {
			heard.add("fail");
		}

		public void Unfinish() {
			heard.add("unfinish");
		}

		public void Cancel() {
			heard.add("cancel");
		}
	};

	@Before
	public void setUp() throws Exception {
		portal = PortalStandIn.start();
		// Each test starts with the app pay way answering unpaid; only the app test turns it on.
		FridayAppStandIn.setPaid(false);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		PaymentInfo.onDestroy();
		GamePay.getInstance().setProduct("gem_100", "100 gems", 30, "http://pay.billing-portal.example/pic/gem.png")
				.setPlayerInfo("s1", "hero7").setListener(listener);
	}

	@After
	public void tearDown() {
		PortalStandIn.stop();
		MemberStandIn.stop();
	}

	/**
	 * Starts checkout from the game, builds the GamePayProcess it launched, and waits until the
	 * pay-way list has an adapter or the screen is finishing, so it also returns when loading the
	 * list fails.
	 */
	private GamePayProcess openPayWays() {
		GamePay.getInstance().executePayment(game);
		Intent intent = started(game, GamePayProcess.class);
		GamePayProcess process = Robolectric.buildActivity(GamePayProcess.class, intent).setup().get();
		Waits.until(() -> payWays(process).getAdapter() != null || process.isFinishing());
		return process;
	}

	/** The next activity started for the class; activities started before it are passed over. */
	private static Intent started(Activity from, Class<?> type) {
		Waits.until(() -> {
			Intent next = shadowOf(from).peekNextStartedActivity();
			// Intents with no component or for another class are taken off the queue, so the next
			// pass looks at the one behind them.
			if (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(type.getName()))) {
				shadowOf(from).getNextStartedActivity();
				return false;
			}
			return next != null;
		});
		// The matching intent is still queued when the wait ends and is taken off here.
		return shadowOf(from).getNextStartedActivity();
	}

	/** The next activity started for this request code; others started before it are passed over. */
	private static ShadowActivity.IntentForResult startedForResult(Activity from, int requestCode) {
		Waits.until(() -> {
			ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
			// Intents for other request codes are dropped, so a wanted one queued behind them can
			// be reached.
			if (next != null && next.requestCode != requestCode) {
				shadowOf(from).getNextStartedActivityForResult();
				return false;
			}
			return next != null;
		});
		return shadowOf(from).getNextStartedActivityForResult();
	}

	private static ListView payWays(GamePayProcess process) {
		// The first ListView in the process window is taken as the pay-way list.
		return Views.all(process.getWindow().getDecorView(), ListView.class).get(0);
	}

	private void tap(GamePayProcess process, String payWay) {
		ListAdapter adapter = payWays(process).getAdapter();
		// Every tap first checks that exactly three pay ways are offered.
		assertEquals(3, adapter.getCount());
		for (int i = 0; i < adapter.getCount(); i++) {
			// Builds each row from the adapter and matches the pay-way key against the tag of the
			// row's first child, then clicks that child; if no row matches, the test fails.
			View image = ((android.view.ViewGroup) adapter.getView(i, null, payWays(process))).getChildAt(0);
			if (payWay.equals(image.getTag())) {
				image.performClick();
				return;
			}
		}
		throw new AssertionError("no pay way " + payWay);
	}

	private PreviousOrder previousOrder() {
		PreviousOrder order = PreviousOrder.getInstance();
		// PreviousOrder is a singleton, and it is pointed at the game's preferences so that reads
		// here see what the flow stored.
		order.setSharedPreferences(game.getSharedPreferences(CONST.PREFS_NAME, CONST.PREFS_MODE));
		return order;
	}

	/** The web pay page's part: it is shown the posted order and calls result(code, orderId). */
	private void playWebPayPage(GamePayProcess process) throws Exception {
		Waits.until(() -> !Views.all(process.getWindow().getDecorView(), WebView.class).isEmpty());
		WebView web = Views.all(process.getWindow().getDecorView(), WebView.class).get(0);
		// The pay page may not be taller than the screen.
		assertTrue(web.getLayoutParams().height <= game.getResources().getDisplayMetrics().heightPixels);
		// Fetches the page at PaymentInfo's web URL with the current order id posted as order_id.
		HttpURLConnection page = (HttpURLConnection) new URL(PaymentInfo.getInstance().getWebViewUrl()).openConnection();
		page.setDoOutput(true);
		page.getOutputStream().write(("order_id=" + PaymentInfo.getInstance().getOrderId()).getBytes(StandardCharsets.UTF_8));
		String html;
		try (InputStream in = page.getInputStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The page must contain a call such as GamePay.result('1','GP1'), with one digit and one
		// word, and both captured values are passed to the JavaScript interface registered under
		// WEB_INTERFACE.
		Matcher call = Pattern.compile("GamePay\\.result\\('(\\d)','(\\w+)'\\)").matcher(html);
		assertTrue(html, call.find());
		((WebViewGamePay.javaScriptObj) shadowOf(web).getJavascriptInterface(GamePayProcess.WEB_INTERFACE))
				.result(call.group(1), call.group(2));
	}

	@Test
	public void webPayIsUnpaidUnlessThePageWasSetToPay() throws Exception {
		// Opening the list resolves gem_100 to content id C0100.
		GamePayProcess process = openPayWays();
		assertEquals("C0100", PaymentInfo.getInstance().getContentId());
		tap(process, GamePayProcess.PAY_WAY_WEB);
		playWebPayPage(process);
		Waits.until(() -> !heard.isEmpty());
		// The page was not set to pay, so the web way must end in fail and close the process.
		assertEquals("[fail]", heard.toString());
		assertTrue(process.isFinishing());

		heard.clear();
		// With webPayPaid set, the same steps must end in success, and the stored previous order
		// id goes back to "0".
		portal.webPayPaid = true;
		process = openPayWays();
		tap(process, GamePayProcess.PAY_WAY_WEB);
		playWebPayPage(process);
		Waits.until(() -> !heard.isEmpty());
		assertEquals("[success]", heard.toString());
		assertEquals("0", previousOrder().getPreviousOrderId());
	}

	@Test
	public void fridayAppOpensTheDownloadPageOrPays() throws Exception {
		GamePayProcess process = openPayWays();
		tap(process, GamePayProcess.PAY_WAY_FRIDAY);
		// Before the app is installed, tapping its pay way opens a download page instead of a
		// payment request.
		Waits.until(() -> shadowOf(process).peekNextStartedActivity() != null);
		assertEquals("http://apps.friday.tw/dl/", shadowOf(process).getNextStartedActivity().getDataString());

		installFridayApp();
		// Runs once unpaid and once paid. heard is cleared at the start of each round, so the
		// final check sees only the paid round's "success".
		for (boolean paid : new boolean[] { false, true }) {
			heard.clear();
			FridayAppStandIn.setPaid(paid);
			GamePayProcess next = openPayWays();
			tap(next, GamePayProcess.PAY_WAY_FRIDAY);
			// The request intent is passed to the app's answer, and the result is fed back through
			// receiveResult, so GamePayProcess handles it as a returned activity result.
			ShadowActivity.IntentForResult request = startedForResult(next, HfOptionCode.HF_PLATFORM_REQUEST_CODE);
			assertEquals("gem_100", request.intent.getStringExtra(HfOptionCode.HF_PLATFORM_COMMODITY_ID));
			assertEquals(PaymentInfo.getInstance().getOrderId(), request.intent.getStringExtra(HfOptionCode.HF_PLATFORM_CUST_ID));
			assertEquals("friday-demo-client", request.intent.getStringExtra("client_id"));
			StoreStandIn.Answer answer = FridayAppStandIn.answer(request.intent);
			shadowOf(next).receiveResult(request.intent, answer.resultCode, answer.data);
			Waits.until(() -> !heard.isEmpty());
		}
		assertEquals("[success]", heard.toString());

		heard.clear();
		GamePayProcess failing = openPayWays();
		// Calls onActivityResult directly with the failure code and no data, which must end in
		// fail.
		failing.onActivityResult(HfOptionCode.HF_PLATFORM_REQUEST_CODE, HfOptionCode.HF_PLATFORM_PAY_FAILURE, null);
		Waits.until(() -> !heard.isEmpty());
		assertEquals("[fail]", heard.toString());
	}

	private void installFridayApp() throws Exception {
		// Registers a launcher activity under the app's package so the package manager finds the
		// app installed.
		ComponentName main = new ComponentName("com.dragon.android.teltatro", "com.dragon.android.teltatro.Main");
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(main);
		android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	@Test
	public void fridayPlatformRules() throws Exception {
		// Checks HfPlatform's request validation on its own. A complete intent passes and fills
		// HfPayInfo, while a missing package name, a missing price, an over-long commodity info or
		// a null intent each fail.
		HfPlatform platform = HfPlatform.getInstance();
		Intent request = new Intent().putExtra("package_name", "com.lorbemex.login").putExtra("app_version", "105")
				.putExtra(HfOptionCode.HF_PLATFORM_COMMODITY_NAME, "100 gems")
				.putExtra(HfOptionCode.HF_PLATFORM_COMMODITY_PRICE, 30.0)
				.putExtra(HfOptionCode.HF_PLATFORM_COMMODITY_ID, "gem_100")
				.putExtra(HfOptionCode.HF_PLATFORM_COMMODITY_INFO, "gems").putExtra(HfOptionCode.HF_PLATFORM_CUST_ID, "GP1");
		HfPayInfo info = new HfPayInfo();
		assertTrue(platform.checkPlatformInfo(request, info));
		assertEquals("gem_100", info.getProductId());
		assertEquals("GP1", info.getCustId());
		assertFalse(platform.checkPlatformInfo(withoutExtra(request, "package_name"), new HfPayInfo()));
		assertFalse(platform.checkPlatformInfo(withoutExtra(request, HfOptionCode.HF_PLATFORM_COMMODITY_PRICE), new HfPayInfo()));
		assertFalse(platform.checkPlatformInfo(new Intent(request).putExtra(HfOptionCode.HF_PLATFORM_COMMODITY_INFO,
				"a description that is too long"), new HfPayInfo()));
		assertFalse(platform.checkPlatformInfo(null, new HfPayInfo()));
		// A plain pay request is not prepaid; the intent that prepaid() starts is.
		assertFalse(platform.ispPrepaid(request));

		installFridayApp();
		platform.prepaid(game);
		ShadowActivity.IntentForResult prepaid = startedForResult(game, HfOptionCode.HF_PLATFORM_REQUEST_CODE);
		assertTrue(platform.ispPrepaid(prepaid.intent));
	}

	private static Intent withoutExtra(Intent intent, String key) {
		// Copies before removing, so the shared request keeps all its extras for the later checks.
		Intent copy = new Intent(intent);
		copy.removeExtra(key);
		return copy;
	}

	@Test
	public void telecomGameCashPaysKeepsUnfinishedOrdersAndLogsOut() throws Exception {
		// The member service is needed only here, and tearDown stops it.
		MemberStandIn members = MemberStandIn.start();
		// Sets TWMSession's private static staticContext to null by reflection before the new
		// session is built.
		Field context = TWMSession.class.getDeclaredField("staticContext");
		context.setAccessible(true);
		context.set(null, null);
		TWMSession session = new TWMSession(game);
		TWMSession.setActiveSession(session);
		final List<String> login = new CopyOnWriteArrayList<>();
		session.login(game, new LoginCallback() {
			public void onComplete(TWMLoginData data) {
				login.add(data.getRetCode());
			}

			public void onError(int type, String description, Throwable t) {
				login.add(description);
			}

			public void onLogout(int retCode) {
			}
		});
		// Login opens a screen for result. The test builds that screen from the intent, clicks its
		// first button, and expects return code "0".
		Waits.until(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		Activity loginScreen = Robolectric.buildActivity(com.solnonia.login.LoginActivity.class,
				shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
		Views.buttons(loginScreen.getWindow().getDecorView()).get(0).performClick();
		Waits.until(() -> !login.isEmpty());
		assertEquals("[0]", login.toString());

		// Each answer sets what the member service returns for the next payment. CANCEL, UNKNOWN,
		// PAY_SUCCESS and UNKNOWN must be heard as cancel, unfinish, success and unfinish.
		String[] answers = { "CANCEL", "UNKNOWN", "PAY_SUCCESS", "UNKNOWN" };
		for (String answer : answers) {
			members.setCashAnswer(answer);
			// heard is never cleared in this loop, so each round waits for growth past its
			// starting size.
			int before = heard.size();
			GamePayProcess process = openPayWays();
			tap(process, GamePayProcess.PAY_WAY_TELECOM);
			Intent pay = started(process, PayActivity.class);
			PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
			Waits.until(() -> heard.size() > before);
			assertTrue(payScreen.isFinishing());
			// An UNKNOWN answer keeps the current order id as the previous order with an empty
			// transaction id. A success sets the previous order back to "0" and leaves a
			// transaction id starting with TX.
			if (answer.equals("UNKNOWN")) {
				assertEquals(PaymentInfo.getInstance().getOrderId(), previousOrder().getPreviousOrderId());
				assertEquals("", previousOrder().getPreviousTransactionId());
			} else if (answer.equals("PAY_SUCCESS")) {
				assertEquals("0", previousOrder().getPreviousOrderId());
				assertTrue(PaymentInfo.getInstance().getTransactionId().startsWith("TX"));
			}
		}
		assertEquals("[cancel, unfinish, success, unfinish]", heard.toString());

		// Logout through TWMGamePay must empty both the session's user id and its access token.
		new TWMGamePay(game, status -> heard.add(status.name())).logout();
		Waits.until(() -> "".equals(session.getUserId()));
		assertEquals("", session.getAccessToken());
	}

	@Test
	public void failedPayWayListEndsInFailAndTheDefaultListenerShowsIt() {
		// An unknown product id makes the pay-way list fail, which ends in fail with the process
		// finishing.
		GamePay.getInstance().setProduct("no_such_product", "?", 1, "").setListener(listener);
		GamePayProcess process = openPayWays();
		Waits.until(() -> !heard.isEmpty());
		assertEquals("[fail]", heard.toString());
		assertTrue(process.isFinishing());

		// With no listener set, the same failure must instead show a dialog whose text view 513
		// reads "Failed".
		GamePay.getInstance().setListener(null);
		openPayWays();
		Waits.until(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("Failed", ((TextView) ShadowDialog.getLatestDialog().findViewById(513)).getText().toString());
	}
}
