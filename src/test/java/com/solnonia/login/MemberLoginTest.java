/*
 * Robolectric tests that drive TWMSession's login, SMS verification, code check and logout flows
 * end to end. Each flow starts with a call on the session from a bare game activity. next() picks
 * up the screen that activity starts for a result and builds it. The test then clicks views found
 * with Views and lets Waits.until drain the main looper until the shared callback has recorded
 * something. The callback writes every event into heard as a short string and keeps the last login
 * data in data, so the assertions compare heard.toString() and read data. Each test gets a new
 * active session and a freshly started MemberStandIn, which tearDown stops.
 */
package com.solnonia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Telephony;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solnonia.login.constant.ErrMsg;
import com.solnonia.login.constant.RequestBehavior;
import com.solnonia.login.constant.RequestCode;
import com.solnonia.login.listener.LoginCallback;
import com.solnonia.login.model.TWMLoginData;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.MemberStandIn;
import stubs.Views;
import stubs.Waits;

@RunWith(RobolectricTestRunner.class)
public class MemberLoginTest {
	/**
	 * Handle returned by MemberStandIn.start(); tests read lastSms, lastSmsCode() and requests
	 * from it and steer it with expireAuthCodes() and answerNextWith().
	 */
	private MemberStandIn members;
	private Activity game;
	private TWMSession session;
	/**
	 * Events in arrival order, as "complete <retCode>", "error <type> <description>" or "logout
	 * <retCode>", so one completed login prints as "[complete 0]".
	 */
	private final List<String> heard = new ArrayList<>();
	/**
	 * Login data from the latest onComplete; null until a login completes in this test.
	 */
	private TWMLoginData data;

	private final LoginCallback callback = new LoginCallback() {
		public void onComplete(TWMLoginData loginData) {
			data = loginData;
			heard.add("complete " + loginData.getRetCode());
		}

		// The Throwable is not recorded, so tests can only match on the type and the description.
		public void onError(int errorType, String description, Throwable t) {
			heard.add("error " + errorType + " " + description);
		}

		public void onLogout(int retCode) {
			heard.add("logout " + retCode);
		}
	};

	@Before
	public void setUp() throws Exception {
		// staticContext is static and outlives a single test, so it is set to null before each one
		// and no context from an earlier test's session is left in it.
		Field context = TWMSession.class.getDeclaredField("staticContext");
		context.setAccessible(true);
		context.set(null, null);
		members = MemberStandIn.start();
		// A plain activity plays the game: it is the one that asks to log in and that receives the
		// started screens.
		game = Robolectric.buildActivity(Activity.class).setup().get();
		session = new TWMSession(game);
		TWMSession.setActiveSession(session);
	}

	@After
	public void tearDown() {
		MemberStandIn.stop();
	}

	/**
	 * Waits until `from` has started an activity for a result, then pops that intent and checks
	 * its class and request code. It builds the activity from that very intent and runs it through
	 * create, start and resume. Because the intent is popped, a second call waits for the next
	 * started activity.
	 */
	private <T extends Activity> ActivityController<T> next(Class<T> type, Activity from, RequestCode code) {
		Waits.until(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		assertEquals(code.getRequestCode(), started.requestCode);
		return Robolectric.buildActivity(type, started.intent).setup();
	}

	/**
	 * Only waits: it never clears heard, so callers clear it themselves before the next step.
	 */
	private void heardOne() {
		Waits.until(() -> !heard.isEmpty());
	}

	private void telecomLogin() {
		session.login(game, callback);
		LoginActivity screen = next(LoginActivity.class, game, RequestCode.LOGIN).get();
		// The first plain button on the login screen is the telecom number login; no typing is
		// needed.
		Views.buttons(screen.getWindow().getDecorView()).get(0).performClick();
		heardOne();
	}

	/** Logs in through the Facebook button; the OAuth page's part: it goes to redirect_uri with a token. */
	private void facebookLogin(String token) {
		session.login(game, callback);
		LoginActivity screen = next(LoginActivity.class, game, RequestCode.LOGIN).get();
		// The second plain button opens the Facebook page in a WebDialog.
		Views.buttons(screen.getWindow().getDecorView()).get(1).performClick();
		Waits.until(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
		WebView page = Views.all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class).get(0);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://www.facebook.com/dialog/oauth?client_id="));
		// The token at the end of this URL decides which member the tests expect: new, bound,
		// illegal or disabled. No callback is awaited here, so callers either call heardOne() or
		// go on to the phone entry screen.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"https://localhost:8443/facebooklogined#access_token=" + token + "&expires_in=3600");
		// The login screen must already be finishing right after the redirect is handled.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void telecomNumberLogsInAndCompletesFromTheCacheAfterwards() {
		telecomLogin();
		assertEquals("[complete 0]", heard.toString());
		assertEquals("M1001", data.getUserInfo().getUserId());
		assertEquals("0912345678", data.getUserInfo().getUserName());

		heard.clear();
		// A second login returns the stored data at once, and onComplete is still called
		// afterwards, as heardOne() shows.
		TWMLoginData cached = session.login(game, callback);
		assertEquals("M1001", cached.getUserInfo().getUserId());
		heardOne();
		assertEquals("[complete 0]", heard.toString());
	}

	@Test
	public void aLoginWhileOneRunsIsRefusedAndTheFirstGoesOn() {
		session.login(game, callback);
		// The second call is refused with error 2 before the first screen is even picked up, and
		// the first login can still finish, which makes two events.
		session.login(game, callback);
		heardOne();
		assertEquals("[error 2 進行登入操作中]", heard.toString());
		LoginActivity screen = next(LoginActivity.class, game, RequestCode.LOGIN).get();
		Views.buttons(screen.getWindow().getDecorView()).get(0).performClick();
		Waits.until(() -> heard.size() == 2);
		assertEquals("complete 0", heard.get(1));
	}

	@Test
	public void stagingSkipsCertificateChecksOnItsOwnConnectionsOnly() {
		// The process-wide defaults are captured first; comparing them by identity afterwards
		// shows that a staging login did not replace them.
		HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
		SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
		session.setStaging(true);
		telecomLogin();
		assertEquals("[complete 0]", heard.toString());
		assertSame(verifier, HttpsURLConnection.getDefaultHostnameVerifier());
		assertSame(factory, HttpsURLConnection.getDefaultSSLSocketFactory());
	}

	@Test
	public void newFacebookIdentityVerifiesItsPhoneBySms() {
		facebookLogin("fb-new-member");
		EntryPhoneActivity entry = next(EntryPhoneActivity.class, game, RequestCode.ENTRY_PHONE).get();
		// The terms link is found by its text and clicked; it must open a WebDialog on the service
		// page, and a back press closes it.
		for (android.widget.TextView text : Views.all(entry.getWindow().getDecorView(), android.widget.TextView.class)) {
			if (text.getText().toString().equals("使用條款與隱私政策")) {
				text.performClick();
			}
		}
		Waits.until(() -> ShadowDialog.getLatestDialog() instanceof WebDialog && ShadowDialog.getLatestDialog().isShowing());
		WebView terms = Views.all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class).get(0);
		assertEquals("https://localhost:8443/info/service", shadowOf(terms).getLastLoadedUrl());
		ShadowDialog.getLatestDialog().onBackPressed();
		CheckBox agree = Views.all(entry.getWindow().getDecorView(), CheckBox.class).get(0);
		agree.setChecked(true);
		EditText phone = Views.all(entry.getWindow().getDecorView(), EditText.class).get(0);
		List<Button> buttons = Views.buttons(entry.getWindow().getDecorView());
		// The send button is the last plain button on the phone entry screen.
		Button send = buttons.get(buttons.size() - 1);
		// A five-digit number is refused with an alert and starts no screen.
		phone.setText("09123");
		send.performClick();
		assertEquals(ErrMsg.ENTRY_CORRECT_NUMBER, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		phone.setText("0955666777");
		send.performClick();
		VerifySmsActivity verify = next(VerifySmsActivity.class, entry, RequestCode.VERIFY_SMS).get();
		// lastSms has the form "<phone>|<text>": "0955666777|" is 11 characters, so substring(11)
		// leaves exactly the text the phone receives.
		assertTrue(members.lastSms.startsWith("0955666777|"));
		deliverSms(MemberStandIn.SMS_SENDER, members.lastSms.substring(11));
		// The verify screen reads the code from the broadcast by itself and finishes with
		// RESULT_OK; nothing is typed.
		Waits.until(verify::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

		// Robolectric does not pass the result back by itself. receiveResult matches this intent
		// against the one entry started earlier to recover its request code, and the login
		// completes from there.
		shadowOf(entry).receiveResult(new Intent(entry, VerifySmsActivity.class), Activity.RESULT_OK, null);
		heardOne();
		assertEquals("[complete 0]", heard.toString());
		assertEquals("0955666777", data.getUserInfo().getUserName());
		assertEquals(session.getUserId(), data.getUserInfo().getUserId());
	}

	@Test
	public void wrongSmsCodeIsRefused() {
		facebookLogin("fb-typing-member");
		EntryPhoneActivity entry = next(EntryPhoneActivity.class, game, RequestCode.ENTRY_PHONE).get();
		Views.all(entry.getWindow().getDecorView(), CheckBox.class).get(0).setChecked(true);
		Views.all(entry.getWindow().getDecorView(), EditText.class).get(0).setText("0955666888");
		List<Button> buttons = Views.buttons(entry.getWindow().getDecorView());
		buttons.get(buttons.size() - 1).performClick();
		ActivityController<VerifySmsActivity> screen = next(VerifySmsActivity.class, entry, RequestCode.VERIFY_SMS);
		VerifySmsActivity verify = screen.get();
		String right = members.lastSmsCode();
		EditText code = Views.all(verify.getWindow().getDecorView(), EditText.class).get(0);
		// Picks a code that is certain to differ from the right one.
		code.setText(right.equals("0000") ? "1111" : "0000");
		Button confirm = Views.buttons(verify.getWindow().getDecorView()).get(0);
		confirm.performClick();
		Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("驗證碼錯誤", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A wrong code leaves the screen open, so the right code can be tried next.
		assertTrue(!verify.isFinishing());

		code.setText(right);
		confirm.performClick();
		Waits.until(verify::isFinishing);

		// An answer that comes after the screen is gone is dropped.
		screen.pause().stop().destroy();
		// No assertion follows: the test passes as long as this late call throws nothing.
		verify.requestCallBack.onCompleted(null, RequestBehavior.VERIFY_SMS);
	}

	@Test
	public void verifyCodeCompletesOrShowsTheLoginAgain() {
		telecomLogin();
		heard.clear();
		session.verifyCode(game, callback);
		heardOne();
		assertEquals("[complete 0]", heard.toString());

		heard.clear();
		// After the codes expire, verifyCode clears the user id and the auth code and opens the
		// login screen again without calling the callback. peek is used, so the started intent
		// stays queued.
		members.expireAuthCodes();
		session.verifyCode(game, callback);
		Waits.until(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(game).peekNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals("", session.getUserId());
		assertEquals("", session.getAuthCode());
		assertTrue(heard.isEmpty());
	}

	@Test
	public void logOutEndsTheSessionOnBothSides() {
		telecomLogin();
		heard.clear();
		session.logOut(game, callback);
		heardOne();
		assertEquals("[logout 0]", heard.toString());
		assertEquals("", session.getAccessToken());
		assertEquals("", session.getUserId());
		// The request to the server may arrive after the callback, so the test waits for it
		// instead of checking at once.
		Waits.until(() -> members.requests.contains("/auth/logout"));

		heard.clear();
		facebookLogin("fb-bound");
		heardOne();
		heard.clear();
		session.logOut(game, callback);
		heardOne();
		assertEquals("[logout 0]", heard.toString());
		// A new session on the same activity finds no login data, so logging out left nothing
		// stored behind.
		assertNull(new TWMSession(game).getLoginData());
	}

	@Test
	public void serverRefusalsEndInErrors() {
		facebookLogin("fb-illegal");
		heardOne();
		assertEquals("[error 2 會員不合法]", heard.toString());
		assertEquals("", session.getUserId());

		heard.clear();
		facebookLogin("fb-disabled");
		heardOne();
		assertEquals("[error 2 會員已停用!]", heard.toString());

		heard.clear();
		// The next answer is a JSON array where an object is expected.
		members.answerNextWith("[\"not an object\"]");
		session.login(game, callback);
		heardOne();
		assertEquals("[error 2 伺服器回傳格式錯誤]", heard.toString());

		heard.clear();
		// With the server stopped, the login ends in the SOCKET_TIME_OUT message.
		MemberStandIn.stop();
		session.login(game, callback);
		heardOne();
		assertEquals("[error 2 " + ErrMsg.SOCKET_TIME_OUT + "]", heard.toString());
	}

	/** The phone's part: an SMS_RECEIVED broadcast with one GSM deliver PDU (UCS-2 text). */
	private void deliverSms(String sender, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// Zero-length SMSC field, then the SMS-DELIVER first octet.
		pdu.write(0x00);
		pdu.write(0x04);
		String digits = sender.replace("+", "");
		pdu.write(digits.length());
		// The sender length is counted in digits, and type 0x91 marks an international number.
		pdu.write(0x91);
		String padded = digits.length() % 2 == 1 ? digits + "F" : digits;
		for (int i = 0; i < padded.length(); i += 2) {
			// Semi-octets are written with each pair of digits swapped, and an odd count is padded
			// with F. For example "12345" becomes "12345F", which is written as 0x21, 0x43, 0xF5.
			pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
		}
		pdu.write(0x00);
		// Protocol id 0, then data coding 0x08 for UCS-2.
		pdu.write(0x08);
		byte[] stamp = { 0x62, 0x21, 0x21, 0x21, 0x43, 0x00, 0x00 };
		pdu.write(stamp, 0, stamp.length);
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// The user data length of UCS-2 text is its byte count: 6 characters give 12.
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
		// "3gpp" makes the receiver parse the PDU as GSM.
		sms.putExtra("format", "3gpp");
		game.getApplicationContext().sendBroadcast(sms);
		// The condition already holds, so this only idles the main looper once, which lets the
		// receivers run.
		Waits.until(() -> true);
	}
}
