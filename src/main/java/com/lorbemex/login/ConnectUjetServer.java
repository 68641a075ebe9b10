/*
 * Every request names its URL and parameters and supplies an Answer that handles a successful
 * reply. It then goes through call, which reports failures to onCompleteListener.onError, or
 * through inviteCall, which reports them to inviteListener.showError. run performs the POST on a
 * new thread, parses the JSON and routes it by result_code. Before use, onCompleteListener must be
 * set with setOnCompleteListener, and inviteListener must come from the two-argument constructor.
 * The UjetUser is created lazily and shared by all calls on one instance.
 */
package com.lorbemex.login;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.drarilio.invite.ConnectOnCompleteListener;
import com.drarilio.invite.InviteBundle;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The portal client: each call runs on a worker thread and hands the portal's answer to the
 * listener from that thread; callers move UI work to the UI thread.
 */
public class ConnectUjetServer {

	/** The portal's code and message of a refused or failed call. */
	public static class ConnectError {
		/**
		 * Holds the portal's nonzero result_code, or NO_ANSWER when the call failed.
		 */
		public final int code;
		public final String message;

		public ConnectError(int code, String message) {
			this.code = code;
			this.message = message;
		}

		@Override
		public String toString() {
			// For example, code 3 with message "x" gives "3 x".
			return code + " " + message;
		}
	}

	private static final String TAG = "ConnectUjetServer";
	/** The code of a call that got no answer it could read. */
	public static final int NO_ANSWER = -1;

	private final Activity activity;
	/**
	 * The login, credits and announcement requests need this listener; it is called on run's
	 * worker thread, not the UI thread.
	 */
	private OnCompleteListener onCompleteListener;
	/**
	 * Set only by the two-argument constructor; the invitation requests call it.
	 */
	private ConnectOnCompleteListener inviteListener;
	private UjetUser ujetUser;

	public ConnectUjetServer(Activity activity) {
		this.activity = activity;
	}

	public ConnectUjetServer(Activity activity, ConnectOnCompleteListener inviteListener) {
		this(activity);
		this.inviteListener = inviteListener;
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	/**
	 * Logs in with an account and its password; the user is stored (password kept Base64) before
	 * onLoginSuccess(ujetUser, account, name, session id).
	 */
	public void normalLogin(final String account, final String password, final String appId) {
		// The password is sent and stored as Base64; for example, "abc" becomes "YWJj".
		final String pwd64 = encode(password);
		call(CONST.NORMAL_LOGIN_URL, new Answer() {
			@Override
			public void onAnswer(JSONObject answer) throws Exception {
				String session = answer.getString("session_id");
				UjetUser user = getUjetUser();
				user.insertUserData(answer.getJSONObject("user"), pwd64, session, true);
				// The account is passed on exactly as typed, not encoded.
				onCompleteListener.onLoginSuccess(user, account, user.getUser().UserName, session);
			}
		}, "account", account, "password", pwd64, "app_id", appId);
	}

	/**
	 * Asks the stored user's credits again and hands the updated user to onUpdateCreditsSuccess.
	 */
	public void updateUserCredits() {
		// The account and session are taken from the stored user when the call is made.
		final UjetUser user = getUjetUser();
		call(CONST.UPDATE_CREDITS_URL, new Answer() {
			@Override
			public void onAnswer(JSONObject answer) throws Exception {
				user.updateUserCredits(answer.getJSONObject("user"));
				onCompleteListener.onUpdateCreditsSuccess(user.getUser());
			}
		}, "account", user.getBase64Account(), "session_id", String.valueOf(user.getUser().session_id));
	}

	/**
	 * Asks the app's announcement; the answer's "ad" array holds onAdSwitchResult's values in order.
	 */
	public void getSDKAdvertising(String sdkAppId) {
		call(CONST.GET_SDK_AD, new Answer() {
			@Override
			public void onAnswer(JSONObject answer) throws Exception {
				// The array needs at least six entries, typed int, string, string, int, string,
				// string; if one is missing or of the wrong type, run's catch reports it as
				// NO_ANSWER.
				JSONArray ad = answer.getJSONArray("ad");
				onCompleteListener.onAdSwitchResult(ad.getInt(0), ad.getString(1), ad.getString(2), ad.getInt(3),
						ad.getString(4), ad.getString(5));
			}
		}, "app_id", sdkAppId);
	}

	public void inviteFriend(String gameAccount, String appId) {
		inviteCall(CONST.INVITE_FRIEND_URL, "invite_friend", new Answer() {
			@Override
			public void onAnswer(JSONObject answer) throws Exception {
				// Every field except result_msg is required: a missing key throws, and the whole
				// answer becomes a Connect_fail error passed to showError.
				InviteBundle bundle = new InviteBundle();
				bundle.act_id = answer.getString("act_id");
				bundle.fansID = answer.getString("fansID");
				bundle.invite_count = answer.getInt("invite_count");
				bundle.invite_names = answer.getJSONArray("invite_names");
				bundle.isGetFirstReward = answer.getBoolean("isGetFirstReward");
				bundle.isGetSecondReward = answer.getBoolean("isGetSecondReward");
				bundle.isGetThirdReward = answer.getBoolean("isGetThirdReward");
				bundle.first_condition = answer.getInt("first_condition");
				bundle.second_condition = answer.getInt("second_condition");
				bundle.third_condition = answer.getInt("third_condition");
				bundle.first_info = answer.getString("first_info");
				bundle.second_info = answer.getString("second_info");
				bundle.third_info = answer.getString("third_info");
				bundle.isLike = answer.getBoolean("isLike");
				bundle.isGetLikeReward = answer.getBoolean("isGetLikeReward");
				bundle.like_info = answer.getString("like_info");
				// The code passed is 0 because only answers with result_code 0 reach an Answer.
				inviteListener.getInviteFriendSetting(bundle, 0, answer.optString("result_msg"));
			}
		}, "account", gameAccount, "app_id", appId);
	}

	public void sendInvitation(String gameAccount, String appId, String actId, JSONObject names) {
		inviteCall(CONST.SEND_INVITATION_URL, "send_invitation", new Answer() {
			@Override
			public void onAnswer(JSONObject answer) throws Exception {
				inviteListener.getSendingRecord(answer.getInt("invite_count"), 0, answer.optString("result_msg"));
			}
		}, "account", gameAccount, "app_id", appId, "act_id", actId, "names", names.toString());
	}

	public void sendRewardRecord(String gameAccount, String appId, String actId, String rewardNo) {
		inviteCall(CONST.SEND_REWARD_URL, "send_reward", new Answer() {
			@Override
			public void onAnswer(JSONObject answer) throws Exception {
				inviteListener.getRewardRecord(0, answer.optString("result_msg"));
			}
		}, "account", gameAccount, "app_id", appId, "act_id", actId, "reward_no", rewardNo);
	}

	public void sendPressLike(String gameAccount, String appId, String actId) {
		// Success is ignored; only a failure reaches showError, with the key "send_like".
		inviteCall(CONST.SEND_LIKE_URL, "send_like", new Answer() {
			@Override
			public void onAnswer(JSONObject answer) {
			}
		}, "account", gameAccount, "app_id", appId, "act_id", actId);
	}

	private UjetUser getUjetUser() {
		// One DBData is built from the activity, and later calls reuse the same UjetUser.
		if (ujetUser == null) {
			ujetUser = new UjetUser(new DBData(activity));
		}
		return ujetUser;
	}

	interface Answer {
		void onAnswer(JSONObject answer) throws Exception;
	}

	/** An invitation call: a refused or failed one goes to showError(message, key). */
	private void inviteCall(String url, final String key, final Answer answer, String... params) {
		// The key is the request's name, such as "invite_friend" or "send_reward", so the listener
		// can tell which request failed.
		run(url, answer, new ErrorHandler() {
			@Override
			public void onError(ConnectError error) {
				inviteListener.showError(error.message, key);
			}
		}, params);
	}

	private void call(String url, final Answer answer, String... params) {
		run(url, answer, new ErrorHandler() {
			@Override
			public void onError(ConnectError error) {
				onCompleteListener.onError(error);
			}
		}, params);
	}

	interface ErrorHandler {
		void onError(ConnectError error);
	}

	/**
	 * POSTs the params to the portal on a worker thread; result_code 0 goes to the answer, any
	 * other code, an unreadable answer or a failed connection to the error handler.
	 */
	private void run(final String url, final Answer answer, final ErrorHandler errorHandler, final String... params) {
		// Each call gets its own thread, so answers to concurrent calls can arrive in any order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ConnectError error;
				try {
					// Method 0 is a POST with the parameters in the body, sent in a single try.
					JSONObject result = new JSONObject(Utilities.executeHttpRequest(Utilities.withParams(url, params), 0, 1));
					// A missing result_code throws, which counts as no answer.
					if (result.getInt("result_code") == 0) {
						answer.onAnswer(result);
						// The return skips the error handler. If onAnswer itself throws, including
						// inside a listener, the catch below still reports an error after part of
						// the answer has been handled.
						return;
					}
					// optString yields "" when the portal sent no message.
					error = new ConnectError(result.getInt("result_code"), result.optString("result_msg"));
				} catch (Exception e) {
					Log.e(TAG, "request to " + url + " failed", e);
					// Network, JSON and handler exceptions all become NO_ANSWER with the app's
					// Connect_fail text.
					error = new ConnectError(NO_ANSWER, Utilities.getString(activity, "Connect_fail"));
				}
				errorHandler.onError(error);
			}
		}).start();
	}

	private static String encode(String text) {
		try {
			// NO_WRAP keeps the output on one line, so no newline reaches the request parameter.
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this only satisfies the checked
			// exception.
			throw new IllegalStateException(e);
		}
	}
}
