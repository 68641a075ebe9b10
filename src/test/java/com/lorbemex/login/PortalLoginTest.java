/*
 * Runs LoginView against PortalStandIn. openLogin starts the screen with an app id and the Unity
 * callback object and method. type fills the first two text fields and presses the first button.
 * login waits until a message reaches UnityPlayer.MESSAGES. Each message is pipe-separated:
 * object, method, then the user's fields, or nothing when the screen closes without a login. Other
 * tests cover credit refresh, local logout and the announcement dialog.
 */
package com.lorbemex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.ralrovo.support.LoginView;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.PortalStandIn;
import stubs.Views;
import stubs.Waits;

@RunWith(RobolectricTestRunner.class)
public class PortalLoginTest {
	private PortalStandIn portal;
	private Activity game;

	@Before
	public void setUp() throws Exception {
		portal = PortalStandIn.start();
		// MESSAGES is static, so it is cleared so no test sees callbacks from earlier tests.
		UnityPlayer.MESSAGES.clear();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;
	}

	@After
	public void tearDown() {
		PortalStandIn.stop();
	}

	private ActivityController<LoginView> openLogin() {
		Intent intent = new Intent(game, LoginView.class).putExtra("APP_ID", "demo-app")
				.putExtra("CALL_BACK_OBJECT", "GameManager").putExtra("LOGIN_CALL_BACK", "OnLogin");
		return Robolectric.buildActivity(LoginView.class, intent).setup();
	}

	private void type(LoginView screen, String account, String password) {
		List<EditText> fields = Views.all(screen.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText(account);
		fields.get(1).setText(password);
		// Account and password are taken to be the first two EditTexts, and login the first
		// Button.
		Views.all(screen.getWindow().getDecorView(), Button.class).get(0).performClick();
	}

	private ActivityController<LoginView> login(String account, String password) {
		ActivityController<LoginView> screen = openLogin();
		type(screen.get(), account, password);
		Waits.until(() -> !UnityPlayer.MESSAGES.isEmpty());
		return screen;
	}

	@Test
	public void loginSendsTheUserToTheGameAndStoredUserLogsInAgain() {
		ActivityController<LoginView> screen = login("player1", "secret1");

		String message = UnityPlayer.MESSAGES.get(0);
		// After object and method come id, account, credits, a 36-character token of hex digits
		// and dashes, two false flags and the login type EMAIL.
		assertTrue(message, message.matches("GameManager\\|OnLogin\\|1001\\|player1\\|120\\|[-0-9a-f]{36}\\|false\\|false\\|EMAIL"));
		assertTrue(screen.get().isFinishing());
		assertTrue(CONST.isLogin);
		Cursor stored = new DBData(game).selectUSERTable();
		stored.moveToFirst();
		// The stored password is Base64 text. Decoding it gives back the typed password.
		assertEquals("secret1", new String(Base64.decode(stored.getString(DBData.FIELD_pwd64), Base64.DEFAULT)));
		// Destroying the screen after a login must not send a second message.
		screen.destroy();
		assertEquals(1, UnityPlayer.MESSAGES.size());

		// With a user already stored, opening the screen logs in again without typing and sends a
		// second message.
		ActivityController<LoginView> again = openLogin();
		Waits.until(() -> UnityPlayer.MESSAGES.size() == 2);
		assertTrue(UnityPlayer.MESSAGES.get(1).startsWith("GameManager|OnLogin|1001|player1|120|"));
		assertTrue(again.get().isFinishing());
	}

	@Test
	public void refusedLoginShowsThePortalMessageAndClosingSendsNothing() {
		ActivityController<LoginView> screen = openLogin();
		String[][] tries = { { "player1", "wrong" }, { "nobody", "x" }, { "", "" } };
		String[] messages = { "Wrong password.", "Unknown account.", "Please enter your account." };
		for (int i = 0; i < tries.length; i++) {
			final Dialog before = ShadowDialog.getLatestDialog();
			type(screen.get(), tries[i][0], tries[i][1]);
			// Compares against the dialog that was latest before this try, so each try waits for
			// its own new dialog.
			Waits.until(() -> ShadowDialog.getLatestDialog() != before);
			// Each refusal is shown in the text view with id 513. It holds the portal's message,
			// or the account prompt for empty input.
			TextView text = ShadowDialog.getLatestDialog().findViewById(513);
			assertEquals(messages[i], text.getText().toString());
		}
		assertFalse(screen.get().isFinishing());
		assertTrue(UnityPlayer.MESSAGES.isEmpty());

		// Closing without any login sends the callback with nothing after the method name.
		screen.pause().stop().destroy();
		assertEquals("GameManager|OnLogin|", UnityPlayer.MESSAGES.get(0));
	}

	@Test
	public void creditsRefreshGivesTheNewCredits() throws Exception {
		login("player1", "secret1");
		portal.setCredits("player1", 480);

		LoginView.reUserCredits();

		// 120 is the balance at login. The wait ends once the refresh changes it, and the new
		// value must reach both LoginView.USER and the stored user.
		Waits.until(() -> LoginView.USER.UserCredits != 120);
		assertEquals(480, LoginView.USER.UserCredits);
		assertEquals(480, new UjetUser(new DBData(game)).getUser().UserCredits);
	}

	@Test
	public void localLogoutClearsTheUser() {
		login("player1", "secret1");
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token"));
		UjetUser user = new UjetUser(new DBData(game));
		assertTrue(user.isHaveUserData());

		// Logging out clears the stored user, the login flag and the Facebook access token. It
		// clears the Google+ default account once and leaves that client connected.
		user.LogOut(game);

		assertFalse(user.isHaveUserData());
		assertFalse(CONST.isLogin);
		assertEquals(null, AccessToken.getCurrentAccessToken());
		assertTrue(CONST.mPlusClient.isConnected());
		assertEquals(1, CONST.mPlusClient.getDefaultAccountsCleared());
	}

	@Test
	public void announcementShowsTheAdAndCloses() {
		Announcement announcement = new Announcement(game, "demo-app", null);
		// The announcement is fetched from the portal before its dialog shows, so the test waits
		// for it.
		Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("News", ((TextView) dialog.findViewById(0x9011)).getText().toString());
		WebView web = dialog.findViewById(0x9018);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Season 2"));

		// View 0x202 closes the dialog.
		dialog.findViewById(0x202).performClick();
		assertFalse(dialog.isShowing());

		final boolean[] clicked = { false };
		new Announcement(game, "demo-app", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked[0] = true;
			}
		});
		Waits.until(() -> ShadowDialog.getLatestDialog() != dialog);
		// On a second announcement, the back key calls the listener that was passed in.
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(clicked[0]);

		int asked = portal.requests.size();
		// An empty app id makes no portal request, so the request count is unchanged.
		new Announcement(game, "", null);
		assertEquals(asked, portal.requests.size());
	}
}
