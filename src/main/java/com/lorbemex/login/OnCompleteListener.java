package com.lorbemex.login;

/**
 * 這是有關Ujet的介面，定義登入及各項操作成功/失敗時的回呼
 */
public interface OnCompleteListener {
	/**
	 * 登入成功時呼叫此函式
	 * @param ujetUser 回傳ujetUser
	 * @param account_id 帳號ID
	 * @param name 帳號名稱
	 * @param token token
	 */
	public void onLoginSuccess(UjetUser ujetUser, String account_id, String name, String token);
	
	/**
	 * error時呼叫此函式
	 * @param errorStr 回傳錯誤訊息
	 */
	public void onError(ConnectUjetServer.ConnectError errorStr);
	
	/**
	 * 修改成功時呼叫此函式
	 * @param user 回傳user資料
	 */
	public void onUpdateCreditsSuccess(UjetUser.User user);
	
	/**
	 * fb登入成功
	 * @param user 回傳user資料
	 */
	public void onFacebookSuccess(UjetUser.User user);
	
	/**
	 * 快速登入
	 * 回傳資訊
	 * @param username 使用者名稱
	 * @param password 使用者密碼
	 * @param ujetUser 使用者的ujetUser
	 */
	public void onFastSignUpSuccess(String username, String password, UjetUser ujetUser);
	
	/**
	 * Called after a normal sign-up with the chosen credentials.
	 */
	public void onSignUpSuccess(String username, String password);
	
	public void onOpenTrade(boolean ujetReturn);
	
	public void onActivityICON();
	
	/**
	 * Supplies the count and icon paths for SDK background content.
	 */
	public void onGetSDKBg(int fullWallCount, String icon, String fullWall_icon);
	
	public void onActivityStrResult(String[][] activityResult);
	
	/**
	 * 點擊廣告時回傳廣告資訊
	 */
	public void onAdSwitchResult(int imgType, String imgUrl, String ad_type, int view, String ad_title, String adId);
	
	/**
	 * 更改passwd的回傳
	 * @param code 回傳碼
	 * @param message 訊息
	 * @param new_password 新密碼
	 */
	public void onChangePwdResult(int code, String message, String new_password);
	
	/**
	 * 更改所有資料的回傳
	 * @param code 回傳碼
	 * @param message 訊息
	 * @param new_password 新密碼
	 */
	public void onChangeAllDataResult(int code, String message, String new_password);
	
	/**
	 * 更改資料的回傳
	 * @param code 回傳碼
	 * @param message 訊息
	 */
	public void onChangeDataResult(int code, String message);
	 
	/**
	 * Result of tying an account, with a code and a server message.
	 */
	public void onTieAccResult(int code, String message);
	
	/**
	 * Carries only the server message.
	 */
	public void onForgetPwdResult(String message);
}
