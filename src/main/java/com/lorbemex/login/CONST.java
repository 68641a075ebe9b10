/*
 * Holds constants and mutable static state for the login library: server endpoints, the
 * shared-preference file name and mode, preference key names, and runtime flags and values that
 * other classes read and assign directly. Nothing here synchronizes access, so each static is
 * simply whatever value was last assigned from any thread. The preference keys pair with
 * PREFS_NAME and PREFS_MODE; GCMIntentService, for example, opens that file and reads the
 * gcm_open, gcm_shock and gcm_sound keys.
 */
package com.lorbemex.login;

import android.content.Context;

import com.google.android.gms.plus.PlusClient;

public class CONST {
	/**
	 * A boxed Boolean with no initializer, so it is null until assigned; unboxing it into a
	 * boolean before then throws NullPointerException.
	 */
	static public Boolean APP_RUN;
	/**
	 * MODE_PRIVATE keeps the preference file readable and writable only by this app's user ID.
	 */
	static public final int PREFS_MODE = Context.MODE_PRIVATE;
	static public final String VERSION = "1.0.5";

	static public final String PREFS_NAME = "ujet_login_sdk";

	/**
	 * Every account endpoint below shares one script and differs only by the type query value, so
	 * the server operation is chosen entirely by that number; changing one value sends the call to
	 * a different operation.
	 */
	static public final String NORMAL_LOGIN_URL = "https://www.login-portal.example/loginApi/accountLogin.php?type=1";
	static public final String NORMAL_SIGNUP_URL = "https://www.login-portal.example/loginApi/accountLogin.php?type=2";
	static public final String FORGET_PWD_URL = "https://www.login-portal.example/loginApi/accountLogin.php?type=7";
	static public final String CHANGE_DATA_URL = "https://www.login-portal.example/loginApi/accountLogin.php?type=9";
	static public final String CHANGE_PWD_URL = "https://www.login-portal.example/loginApi/accountLogin.php?type=8";
	static public final String CHANGE_ALL_DATA_URL = "https://www.login-portal.example/loginApi/accountLogin.php?type=12";
	static public final String UPDATE_CREDITS_URL = "https://www.login-portal.example/loginApi/accountLogin.php?type=6";
	static public final String FB_SIGNUP_URL = "https://www.login-portal.example/loginApi/accountLogin.php?type=4";
	static public final String OPEN_TRADE_URL = "https://www.login-portal.example/loginApi/accountLogin.php?type=5";
	static public final String UPDATE_GCM_START_URL = "https://www.login-portal.example/loginApi/accountLogin.php?type=10";
	static public final String GP_SIGNUP_URL = "https://www.login-portal.example/loginApi/accountLogin.php?type=11";
	static public final String FREE_SIGNUP_URL = "https://www.login-portal.example/loginApi/accountLogin.php?type=13";
	static public final String NORMAL_LOGIN_URL_NEW = "https://www.login-portal.example/loginApi/accountLogin.php?type=14";
	static public final String TIE_ACCOUNT = "https://www.login-portal.example/loginApi/accountLogin.php?type=15";
	static public final String GET_ACCOUNT_TIETYPE = "https://www.login-portal.example/loginApi/accountLogin.php?type=16";
	static public final String GET_SDK_BG = "https://www.login-portal.example/loginApi/accountLogin.php?type=17";
	static public final String GET_SDK_AD = "https://www.login-portal.example/loginApi/accountLogin.php?type=18";

	/**
	 * Invitation endpoints follow the same pattern, switching on type values 1 to 4 of a separate
	 * script.
	 */
	static public final String SEND_INVITATION_URL = "http://www.login-portal.example/loginApi/GameInvite.php?type=1";
	static public final String INVITE_FRIEND_URL = "http://www.login-portal.example/loginApi/GameInvite.php?type=2";
	static public final String SEND_REWARD_URL = "http://www.login-portal.example/loginApi/GameInvite.php?type=3";
	static public final String SEND_LIKE_URL = "http://www.login-portal.example/loginApi/GameInvite.php?type=4";

	static public final String GET_ACTIVITY_URL = "http://www.login-portal.example/loginApi/activityApi.php";
	// BILLING
	static public final String BILLING_NEW_ID_FOR_OLD = "http://pay.billing-portal.example/igb/?";
	static public final String BILLING_GET_RESULT_FOR_OLD = "http://pay.billing-portal.example/receipt/GoogleCheckoutTest/";
	static public final String BILLING_GET_ORDER_STATUS_FOR_OLD = "http://pay.billing-portal.example/order/";
	static public final String BILLING_NEW_ID_FOR_NEW = "http://pay.billing-portal.example/igb/getGoogleOrder/?";
	static public final String BILLING_GET_RESULT_FOR_NEW = "http://pay.billing-portal.example/receipt/GoogleCheckout2/";
	static public final String BILLING_SETTING_FOR_OLD = "http://pay.billing-portal.example/iab/setting/";
	static public final String BILLING_SETTING_FOR_NEW = "http://pay.billing-portal.example/iab/getIABSetting/";
	static public final String GAMEPAY_PAY_WAY_URL = "http://pay.billing-portal.example/igb/third_party_item";

	/**
	 * GCMIntentService reads this to decide whether its callbacks write to the log; it is not
	 * final, so it can be switched at runtime.
	 */
	static public boolean DEBUG = true;
	static public PlusClient mPlusClient;
	static public String C2DM_APPLICATION_SENDER_ID = "YOUR_GCM_SENDER_ID";
	static public String C2DM_SERVER_URL = "http://push.login-portal.example/pushmessage/set?";
	/**
	 * These key names are non-final statics, so reassigning one changes the key every later read
	 * and write uses, and values stored under the old name are no longer found.
	 */
	static public String PREFS_REGISTER_ID_C2DM = "registerID";
	static public String PREFS_REGISTER_C2DM = "register";
	static public String PREFS_PUSH_C2DM = "push";
	static public String PREFS_ASK_PUSH = "ask_push";
	static public String PREFS_GCM_OPEN = "gcm_open";
	static public String PREFS_GCM_TYPE = "gcm_type";
	static public String PREFS_GCM_SHOCK = "gcm_shock";
	static public String PREFS_GCM_SOUND = "gcm_sound";
	static public String KEY_OF_ACCOUNT = "account";
	static public String KEY_OF_PASSWORD = "password";
	static public String KEY_OF_AGREEMENT = "isCheck";
	static public String KEY_OF_REGISTER_ID = "regId";
	static public String IS_FAST_ACCOUNT = "isFastAcc";
	static public String IS_HAS_FAST_ACCOUNT = "isHaveFastAcc";
	static public String IS_TIE_TYPE = "isTieType";
	static public String REMEMBER_ACC_TYPE = "acc_type";
	static public String REMEMBER_COMMUNITY_ID = "community_id";
	static public String REMEMBER_TIEACCOUNT = "tie_acc";
	static public String SDK_AD_SWITCHS = "ad_switch";
	static public String SDK_AD_APP_ID = "ad_appid";
	static public String SDK_AD_SIGNATURE = "ad_signature";
	static public String SDK_BG = "sdk_bg";

	/**
	 * Starts at -1 instead of the int default of 0, while CONNECT_STATUS_CODE below starts at 0.
	 */
	public static int tie_type_code = -1;
	public static int CONNECT_STATUS_CODE;
	static public boolean isLogin = false;
	/**
	 * Null until assigned, so readers must not assume game information is present at startup.
	 */
	static public GameInformation GAME_INFO;
	static public final String DISPLAY_MESSAGE_ACTION = "com.lorbemex.login.DISPLAY_MESSAGE";
	/**
	 * Package-private, unlike its neighbours, so only classes in com.lorbemex.login can read this
	 * extra key.
	 */
	static final String EXTRA_MESSAGE = "message";
	/**
	 * Both start as empty strings rather than null, so string methods on them are callable before
	 * any value is set.
	 */
	static public String UUID = "";
	static public String IID = "";
	static public boolean isFloatingMenuOpen = false;

	static public boolean IS_PRESS_LIKE_USE_LIKEVIEW = false;
	static public boolean IS_USE_NEW_BILLING_PROCESS = true;
	static public String applicationLanguage = "en";
}
