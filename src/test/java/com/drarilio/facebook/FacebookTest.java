/*
 * Drives FacebookProcess's login, share, photo and invitation calls under Robolectric against the
 * portal started in setUp, and records each listener callback as a string in heard. setUp also
 * clears the current access token, so each test begins logged out. login() blocks until the first
 * callback arrives. The assertions check those strings and what the share and game-request dialogs
 * were last shown.
 */
package com.drarilio.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.lorbemex.login.BundleFBUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.PortalStandIn;
import stubs.Waits;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private PortalStandIn portal;
	private Activity game;
	private final CallbackManager callbacks = CallbackManager.Factory.create();
	/**
	 * A thread-safe list, so it can be read by the polling in Waits.until while callbacks add to
	 * it.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<>();
	private final FacebookOncompleteListener listener = new FacebookOncompleteListener() {
		public void onSuccess(Bundle value) {
			// A success that carries a bundle records the user id from its "fbuser" entry, so a
			// login reads as "success fb10001". Share and photo successes pass null and read as
			// plain "success".
			heard.add(value == null ? "success" : "success " + ((BundleFBUser) value.getSerializable("fbuser")).getUserID());
		}

		public void onFail() {
			heard.add("fail");
		}

		public void onException(FacebookException error) {
			heard.add("exception");
		}

		public void onCancel() {
			heard.add("cancel");
		}
	};

	@Before
	public void setUp() throws Exception {
		portal = PortalStandIn.start();
		// Clearing the token makes the test start logged out, which the first half of the share
		// test relies on.
		AccessToken.setCurrentAccessToken(null);
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		PortalStandIn.stop();
	}

	private void login() {
		FacebookProcess.getInstance().loginFacebook(game, callbacks, listener);
		// Waits for the first callback of any kind, so a failed or cancelled login also returns
		// here.
		Waits.until(() -> !heard.isEmpty());
	}

	@Test
	public void loginLoadsProfileAndFriends() {
		login();
		assertEquals("[success fb10001]", heard.toString());
		FacebookProcess facebook = FacebookProcess.getInstance();
		assertEquals("fb10001|Player One|http://www.login-portal.example/pic/me.png",
				facebook.getUserProfile(game).getStringFormatProfile());
		String invitable = facebook.getFriendList(game).getStringFormatInvitableFriendList();
		// The invitable string is fields joined by '|', and its first field holds comma-separated
		// ids; 34 ids are expected.
		assertEquals(34, invitable.split("\\|")[0].split(",").length);
		assertTrue(invitable.startsWith("inv01,inv02,"));
		// Each field of the invited list ends in a trailing comma, so three friends give
		// "fb20001,fb20002,fb20003,".
		assertEquals("fb20001,fb20002,fb20003,|Mia Sun,Ned Kao,Olga Pan,|"
				+ "http://www.login-portal.example/pic/fb20001.png,http://www.login-portal.example/pic/fb20002.png,"
				+ "http://www.login-portal.example/pic/fb20003.png,", facebook.getFriendList(game).getStringFormatInvitedFriendList());
	}

	@Test
	public void graphErrorOrCancelEndsTheLogin() {
		// Setting maintenanceStatus to 500 must end the login in onException, not onFail.
		portal.maintenanceStatus = 500;
		login();
		assertEquals("[exception]", heard.toString());

		heard.clear();
		portal.maintenanceStatus = 0;
		// The status is reset first, so the next login reaches the cancel and must report exactly
		// one onCancel.
		LoginManager.cancelNextLogin = true;
		login();
		assertEquals("[cancel]", heard.toString());
	}

	@Test
	public void shareAndPhotoReachTheDialogOnlyWhenLoggedIn() {
		FacebookProcess facebook = FacebookProcess.getInstance();
		ShareDialog.lastShown = null;
		facebook.shareContent(game, "Win", "sub", "I won", "http://www.login-portal.example/win",
				"http://www.login-portal.example/pic/win.png", new String[] { "fb20001" }, callbacks, listener);
		facebook.postPhoto(game, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), callbacks, listener);
		// While logged out, neither call may reach the listener or show a share dialog.
		Waits.until(() -> true);
		assertTrue(heard.isEmpty());
		assertNull(ShareDialog.lastShown);

		login();
		heard.clear();
		facebook.shareContent(game, "Win", "sub", "I won", "http://www.login-portal.example/win",
				"http://www.login-portal.example/pic/win.png", new String[] { "fb20001" }, callbacks, listener);
		// The wait is on the count because heard keeps the first share's success, so the photo
		// call must bring it to two.
		Waits.until(() -> heard.size() == 1);
		ShareLinkContent link = (ShareLinkContent) ShareDialog.lastShown;
		assertEquals("Win", link.contentTitle);
		assertEquals(Arrays.asList("fb20001"), link.peopleIds);

		facebook.postPhoto(game, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), callbacks, listener);
		Waits.until(() -> heard.size() == 2);
		assertEquals(1, ((SharePhotoContent) ShareDialog.lastShown).getPhotos().size());
		assertEquals("[success, success]", heard.toString());

		heard.clear();
		// Finishing the login activity and sharing from a new one checks that share and photo
		// still succeed when the activity is not the one used at login.
		game.finish();
		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		facebook.shareContent(next, "Win", "sub", "I won", "http://www.login-portal.example/win",
				"http://www.login-portal.example/pic/win.png", new String[0], callbacks, listener);
		facebook.postPhoto(next, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), callbacks, listener);
		Waits.until(() -> heard.size() == 2);
		assertEquals("[success, success]", heard.toString());
	}

	@Test
	public void invitationGoesToTheJoinedIds() {
		login();
		heard.clear();
		FacebookProcess.getInstance().sendInvitation(game, new ArrayList<>(Arrays.asList("inv03", "inv04")),
				"Join me", callbacks, listener);
		Waits.until(() -> !heard.isEmpty());
		// The chosen ids are joined into one recipient string with a trailing comma.
		assertEquals("inv03,inv04,", GameRequestDialog.lastShown.getTo());
		assertEquals("Join me", GameRequestDialog.lastShown.getMessage());
		assertEquals("[success]", heard.toString());
	}
}
