/*
 * Tests the invitation page that ShowInvitationPage opens, under Robolectric and against the
 * portal started in setUp. open() builds the InvitationPage activity from the intent the game
 * started, and the helpers find views and drawables by resource name through Utilities. The tests
 * cover friend selection, search, sending, reward claims, the like reward, the thirty-friend
 * limit, login again on send, both orientations and a failed settings load. rewards and closedWith
 * record what the listener heard.
 */
package com.drarilio.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.share.widget.GameRequestDialog;
import com.lorbemex.login.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PortalStandIn;
import stubs.Waits;

@RunWith(RobolectricTestRunner.class)
public class InvitationPageTest {
	private PortalStandIn portal;
	private Activity game;
	private InvitationPage page;
	private final List<String> rewards = new CopyOnWriteArrayList<>();
	private final List<Integer> closedWith = new ArrayList<>();

	private final InvitationOnCompeleteListener listener = new InvitationOnCompeleteListener() {
		public void getReward(Reward reward) {
			rewards.add(String.valueOf(reward.getRewardNo()));
		}

		public void pageClose(ArrayList<Reward> rewardList) {
			// Records how many rewards the page reports when it closes.
			closedWith.add(rewardList.size());
		}
	};

	@Before
	public void setUp() throws Exception {
		portal = PortalStandIn.start();
		AccessToken.setCurrentAccessToken(null);
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		PortalStandIn.stop();
	}

	private ActivityController<InvitationPage> open(String account, String appId) {
		new ShowInvitationPage(game, "Come and play", account, appId, listener);
		// The page is started inside the ShowInvitationPage constructor, so its intent is already
		// queued when read here.
		Intent intent = shadowOf(game).getNextStartedActivity();
		ActivityController<InvitationPage> controller = Robolectric.buildActivity(InvitationPage.class, intent).setup();
		page = controller.get();
		return controller;
	}

	private <T extends View> T view(String name) {
		// Finds a view by resource name, giving the id that Utilities.getItemID looks up.
		return page.findViewById(Utilities.getItemID(page, name));
	}

	private GridView grid() {
		return view("if_lv_friends");
	}

	private int drawn(ImageView image) {
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private int backgroundOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The grid's cells, made by its adapter in order as the grid would. */
	private List<View> cells() {
		List<View> cells = new ArrayList<>();
		for (int i = 0; i < grid().getAdapter().getCount(); i++) {
			// A null convertView asks the adapter for a new cell each time, so every entry is its
			// own view.
			cells.add(grid().getAdapter().getView(i, null, grid()));
		}
		return cells;
	}

	private View rewardImageOfLastRewardDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the newest shown dialog backwards, so the most recent reward dialog is
		// used.
		for (int i = shown.size() - 1; i >= 0; i--) {
			View image = shown.get(i).findViewById(Utilities.getItemID(page, "if_iv_get_reward_gift"));
			if (image != null) {
				return image;
			}
		}
		throw new AssertionError("no reward dialog");
	}

	private void claim(String button) {
		view(button).performClick();
		rewardImageOfLastRewardDialog().performClick();
	}

	@Test
	public void friendsAreInvitedAndRewardsClaimed() {
		game.getApplicationInfo().labelRes = 0;
		// Gives the app the label "Castle Game", which the page title must start with.
		game.getApplicationInfo().nonLocalizedLabel = "Castle Game";
		ActivityController<InvitationPage> controller = open("player1", "demo-app");
		assertTrue(((TextView) view("if_tv_game_name")).getText().toString().startsWith("Castle Game"));
		Waits.until(() -> grid().getAdapter() != null);
		// For player1 there are 32 invitable friends, and the two already invited names must be
		// absent.
		assertEquals(32, grid().getAdapter().getCount());
		for (int i = 0; i < 32; i++) {
			assertFalse(grid().getAdapter().getItem(i).equals("Amy Chen") || grid().getAdapter().getItem(i).equals("Ben Lin"));
		}
		assertEquals("2", ((TextView) view("if_tv_have_invite_number")).getText().toString());
		// Condition numbers are drawn one digit per image: the first condition's ones digit is 3,
		// and the third's digits are 1 and 0, reading 10.
		assertEquals(Utilities.getDrawableID(page, "drarilio_invite_3"), drawn(view("if_iv_first_invite_ones")));
		assertEquals(Utilities.getDrawableID(page, "drarilio_invite_1"), drawn(view("if_iv_third_invite_tens")));
		assertEquals(Utilities.getDrawableID(page, "drarilio_invite_0"), drawn(view("if_iv_third_invite_ones")));

		List<View> cells = cells();
		View first = cells.get(0).findViewById(Utilities.getItemID(page, "if_rl_friend_view"));
		View mark = cells.get(0).findViewById(Utilities.getItemID(page, "if_tv_friend_view"));
		// Clicking a cell toggles its mark, which is visible after one click and gone after the
		// second.
		first.performClick();
		assertEquals(View.VISIBLE, mark.getVisibility());
		first.performClick();
		assertEquals(View.GONE, mark.getVisibility());

		((EditText) view("if_et_search")).setText("Eva");
		// Typing "Eva" narrows the grid to one friend, and clearing the text brings back all 32.
		assertEquals(1, grid().getAdapter().getCount());
		((EditText) view("if_et_search")).setText("");
		assertEquals(32, grid().getAdapter().getCount());

		// Sending with nothing selected shows the empty-list alert instead of sending.
		view("if_btn_send_invitation").performClick();
		assertEquals(Utilities.getString(page, "invite_send_empty_list_alert"),
				((TextView) ShadowDialog.getLatestDialog().findViewById(513)).getText().toString());

		// Selecting the current page picks 8 friends. After sending, the invite count goes from 2
		// to 10, and those 8 leave the grid, so 32 - 8 = 24 remain.
		view("if_btn_select_current_page").performClick();
		view("if_btn_send_invitation").performClick();
		Waits.until(() -> "10".equals(((TextView) view("if_tv_have_invite_number")).getText().toString()));
		assertEquals(8, GameRequestDialog.lastShown.getTo().split(",").length);
		assertEquals(24, grid().getAdapter().getCount());
		assertEquals(Utilities.getString(page, "invite_send_invitation_success"), ShadowToast.getTextOfLatestToast());

		// Claiming the first gift reports reward number 2 and switches the button to its taken
		// background.
		claim("if_btn_get_gift1");
		Waits.until(() -> rewards.size() == 1);
		assertEquals("2", rewards.get(0));
		assertEquals(Utilities.getDrawableID(page, "drarilio_invite_gift1_get"), backgroundOf(view("if_btn_get_gift1")));

		final Dialog before = ShadowDialog.getLatestDialog();
		// Clicking the same reward image again must show the already-taken message and report no
		// new reward.
		rewardImageOfLastRewardDialog().performClick();
		Waits.until(() -> ShadowDialog.getLatestDialog() != before);
		assertEquals("This reward was already taken.",
				((TextView) ShadowDialog.getLatestDialog().findViewById(513)).getText().toString());
		assertEquals(1, rewards.size());

		// The like button opens the fan page for a result. After it returns OK, a request with
		// type=4 must reach the portal, and then the like reward can be claimed and reports reward
		// 1.
		view("if_btn_like").performClick();
		ShadowActivity.IntentForResult fanPage = shadowOf(page).getNextStartedActivityForResult();
		assertEquals("https://www.facebook.com/demogamefans", fanPage.intent.getDataString());
		shadowOf(page).receiveResult(fanPage.intent, Activity.RESULT_OK, null);
		Waits.until(() -> portal.requests.stream().anyMatch(r -> r.contains("type=4")));
		claim("if_btn_get_like_reward");
		Waits.until(() -> rewards.size() == 2);
		assertEquals("1", rewards.get(1));

		view("if_btn_close").performClick();
		assertTrue(page.isFinishing());
		// pageClose is heard only once the activity is driven through destroy, and it reports the
		// two claimed rewards.
		controller.pause().stop().destroy();
		assertEquals("[2]", closedWith.toString());
	}

	@Test
	public void selectionStopsAtThirtyFriends() {
		open("player1", "demo-app");
		Waits.until(() -> grid().getAdapter() != null);
		List<View> cells = cells();
		// Thirty-one clicks on different cells: the thirtieth (index 29) is still marked, while
		// the thirty-first is refused with the limit toast.
		for (int i = 0; i < 31; i++) {
			cells.get(i).findViewById(Utilities.getItemID(page, "if_rl_friend_view")).performClick();
		}
		assertEquals(Utilities.getString(page, "invite_single_invite_limit_alert"), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, cells.get(29).findViewById(Utilities.getItemID(page, "if_tv_friend_view")).getVisibility());
		assertEquals(View.GONE, cells.get(30).findViewById(Utilities.getItemID(page, "if_tv_friend_view")).getVisibility());
	}

	@Test
	public void loggingInAgainToSendEndsTheLoading() {
		open("player1", "demo-app");
		Waits.until(() -> grid().getAdapter() != null);
		// Clearing the token after the list loads makes sending log in again. The test waits for a
		// newer dialog that is no longer showing and then expects a token to be set.
		AccessToken.setCurrentAccessToken(null);
		cells().get(0).findViewById(Utilities.getItemID(page, "if_rl_friend_view")).performClick();
		Dialog before = ShadowDialog.getLatestDialog();
		view("if_btn_send_invitation").performClick();
		Waits.until(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AccessToken.getCurrentAccessToken() != null);
	}

	@Test
	public void shortFriendListOpensAndTheBarIsFullPastTheLastCondition() {
		// In both orientations player2 gets 7 friends, and the filled bar must be exactly as wide
		// as the whole bar.
		for (String orientation : new String[] { "port", "land" }) {
			RuntimeEnvironment.setQualifiers(orientation);
			open("player2", "demo-app");
			Waits.until(() -> grid().getAdapter() != null);
			assertEquals(7, grid().getAdapter().getCount());
			assertTrue(view("if_iv_bar").getWidth() > 0);
			assertEquals(view("if_iv_bar").getWidth(), view("if_iv_have_count_bar").getLayoutParams().width);
		}
	}

	@Test
	@Config(qualifiers = "land")
	public void failedSettingsLoadClosesThePage() {
		// An unknown app id makes the settings load fail with a dialog, and clicking view 514 in
		// that dialog must finish the page.
		open("player1", "no-such-app");
		Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(513) != null);
		assertEquals("No invitation activity for this game.",
				((TextView) ShadowDialog.getLatestDialog().findViewById(513)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(514).performClick();
		assertTrue(page.isFinishing());
	}
}
