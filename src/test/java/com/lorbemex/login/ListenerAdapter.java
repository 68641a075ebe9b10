package com.lorbemex.login;

/** A portal listener that ignores every answer; tests override the ones they read. */
public class ListenerAdapter implements OnCompleteListener {
	public void onLoginSuccess(UjetUser ujetUser, String account_id, String name, String token) {
	}

	public void onError(ConnectUjetServer.ConnectError error) {
	}

	public void onUpdateCreditsSuccess(UjetUser.User user) {
	}

	public void onFacebookSuccess(UjetUser.User user) {
	}

	public void onFastSignUpSuccess(String username, String password, UjetUser ujetUser) {
	}

	public void onSignUpSuccess(String username, String password) {
	}

	public void onOpenTrade(boolean ujetReturn) {
	}

	public void onActivityICON() {
	}

	public void onGetSDKBg(int fullWallCount, String icon, String fullWall_icon) {
	}

	public void onActivityStrResult(String[][] activityResult) {
	}

	public void onAdSwitchResult(int imgType, String imgUrl, String ad_type, int view, String ad_title, String adId) {
	}

	public void onChangePwdResult(int code, String message, String new_password) {
	}

	public void onChangeAllDataResult(int code, String message, String new_password) {
	}

	public void onChangeDataResult(int code, String message) {
	}

	public void onTieAccResult(int code, String message) {
	}

	public void onForgetPwdResult(String message) {
	}
}
