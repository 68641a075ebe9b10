/*
 * Bridges a login activity back to a Unity scene. onUjetUserInformation stores the delivered user
 * in the static USER and grabs the server connection. playGame then copies USER into the shared
 * DrariLioInfo instance and sends its fields, joined by "|", to the Unity object and method named
 * by the intent's CALL_BACK_OBJECT and LOGIN_CALL_BACK extras, then finishes. playGame reads USER
 * fields directly, so onUjetUserInformation must run first. If the activity is destroyed before
 * playGame runs, onDestroy sends an empty string to the same callback.
 */
package com.ralrovo.support;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lorbemex.login.CONST;
import com.lorbemex.login.ConnectUjetServer;
import com.lorbemex.login.DrariLioInfo;
import com.lorbemex.login.PreferencesManager;
import com.lorbemex.login.UjetLoginActivity;
import com.lorbemex.login.UjetUser;
import com.unity3d.player.UnityPlayer;

public class LoginView extends UjetLoginActivity {

	private boolean isLogin;
	
	public static UjetUser.User USER;
	/**
	 * Stays null until onUjetUserInformation runs, so reUserCredits needs that call to have
	 * happened first.
	 */
	private static ConnectUjetServer CUS = null;
	
	public final static String SYMBOL_VERTICAL = "|";
	
	@Override
    public String getAppID() {
        return getIntent().getStringExtra("APP_ID");
    }
	
	public static void reUserCredits() {
		CUS.updateUserCredits();
	}
	
	@Override
	public void onUjetUserInformation(UjetUser.User user) {
		Log.d("trace", "user = " + user .UserCredits);
		Log.d("trace", "user = " + user .UserId);
		Log.d("trace", "user = " + user .isFacebook);
		Log.d("trace", "user = " + user .UserName);
		USER = user;
		
		CUS = UjetLoginActivity.getConnectUjetServer();
		
	}
	
	@Override
	public void playGame(Activity activity) {
		DrariLioInfo.getInstance().setAppId(getIntent().getStringExtra("APP_ID"));
	
		DrariLioInfo.getInstance().setUser(USER);
		Intent intent = getIntent();
		int userId = USER.UserId;
		String userName = USER.UserName;
		int userCredits = USER.UserCredits;
		boolean isFacebook = USER.isFacebook;
		String sessionid = USER.session_id;
		boolean isFacebookCopy = USER.isFacebook;
		PreferencesManager pref = new PreferencesManager(this);
		String rememberAccountType = pref
				.getStringValue(CONST.REMEMBER_ACC_TYPE);
		isLogin = true;
		// The message reads like 7|amy|100|s1|true|true|X: id, name, credits, session, the
		// Facebook flag twice, then the remembered account type. isLogin is set before this so
		// that onDestroy sends no empty reply.
		UnityPlayer.UnitySendMessage(intent.getStringExtra("CALL_BACK_OBJECT"), intent.getStringExtra("LOGIN_CALL_BACK"), userId + SYMBOL_VERTICAL + userName + SYMBOL_VERTICAL + userCredits + SYMBOL_VERTICAL + sessionid + SYMBOL_VERTICAL + isFacebook + SYMBOL_VERTICAL + isFacebookCopy + SYMBOL_VERTICAL + rememberAccountType);
		finish();
	}
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	if(!isLogin) {
    		Intent intent = getIntent();
        	UnityPlayer.UnitySendMessage(intent.getStringExtra("CALL_BACK_OBJECT"), intent.getStringExtra("LOGIN_CALL_BACK"), "");
    	}
    }
}
