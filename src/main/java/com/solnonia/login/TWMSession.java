/*
 * Keeps one login session for an Android app, holding a cached access token, auth code and user
 * info, and drives a login flow that runs in several steps. The constructor restores that state
 * through three caching operators, then reads server URLs, app ids and the debug flag from
 * manifest metadata. login or verifyCode records a single pending AuthorizationRequest, and
 * nextLoginStep posts each step to a main-looper Handler: opening a login, phone-entry or SMS
 * activity, or sending a server request. Results come back through onActivityResult,
 * TWMCallBackListener and requestCallBack, which either call nextLoginStep again or end in
 * runLoginCallBack. runLoginCallBack clears the pending request and calls the caller's
 * LoginCallback on the main thread. The application Context and the active session are static and
 * shared across the process.
 */
package com.solnonia.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solnonia.android.ssoutil.LoginData;
import com.solnonia.android.ssoutil.TWMAuth;
import com.solnonia.android.ssoutil.TWMAuthListener;
import com.solnonia.login.constant.Behavior;
import com.solnonia.login.constant.ErrMsg;
import com.solnonia.login.constant.IdentityType;
import com.solnonia.login.constant.RequestBehavior;
import com.solnonia.login.constant.RequestCode;
import com.solnonia.login.constant.ReturnCode;
import com.solnonia.login.listener.LoginCallback;
import com.solnonia.login.model.AccessToken;
import com.solnonia.login.model.AuthCode;
import com.solnonia.login.model.TWMLoginData;
import com.solnonia.login.model.UserInfo;
import com.solnonia.login.operator.AuthCodeCachingOperator;
import com.solnonia.login.operator.CachingOperator;
import com.solnonia.login.operator.TokenCachingOperator;
import com.solnonia.login.operator.UserInfoCachingOperator;
import com.solnonia.login.utils.EnumUtils;
import com.solnonia.login.utils.L;
import com.solnonia.login.utils.LoginUtils;
import com.solnonia.login.utils.Settings;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TWMSession {

	/**
	 * Manifest meta-data keys read in initLoginParams; an absent or empty value keeps the built-in
	 * default.
	 */
	public static final String PRODUCTION_SERVER_URL_PROPERTY = "com.solnonia.login.ProductionServerUrl";
	public static final String STAGING_SERVER_URL_PROPERTY = "com.solnonia.login.StagingServerUrl";
	public static final String IS_ENABLE_DEBUG_PROPERTY = "com.solnonia.login.isEnableDebug";
	public static final String STAGING_LOGIN_APP_ID_PROPERTY = "com.solnonia.login.StagingAppId";
	public static final String PRODUCTION_LOGIN_APP_ID_PROPERTY = "com.solnonia.login.ProductionAppId";
	/**
	 * Guards only activeSession; per-instance state is guarded by lock.
	 */
	private static final Object STATIC_LOCK = new Object();
	private static TWMSession activeSession;
	/**
	 * Set at most once, from the first non-null Context passed in, preferring its application
	 * Context so that no Activity is kept by the static field.
	 */
	private static volatile Context staticContext;
	/**
	 * Return codes placed in TWMLoginData: "0" marks success and is also compared with the SSO
	 * retCode in TWMCallBackListener, and "11" marks a cancelled login.
	 */
	private final String LOGIN_SUCCESS = "0";
	private final String LOGIN_CANCEL = "11";
	private String STAGING_URL = "api-staging.login.example";
	private String PRODUCTION_URL = "api.login.example";
	/**
	 * LOGIN_APPID holds whichever of these two setStaging last selected; initLoginParams starts it
	 * on the production value.
	 */
	String STAGE_LOGIN_APPID = "STAGING_LOGIN_APP_ID";
	String PROD_LOGIN_APPID = "PRODUCTION_LOGIN_APP_ID";
	String LOGIN_APPID = "";
	private String serverUrl;

	private String channel = "login";

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannel() {
		return channel;
	}

	/**
	 * Builds the three caching operators over staticContext, so it needs initializeStaticContext
	 * to have run first. A cached token whose expiration is missing or past is cleared and
	 * replaced by an empty token. User info is restored with no expiry check.
	 */
	private void initLoginInfo() {
		tokenCachingOperator = new TokenCachingOperator(staticContext);
		authCodeCachingOperator = new AuthCodeCachingOperator(staticContext);
		userInfoCachingOperator = new UserInfoCachingOperator(staticContext);
		Bundle tokenState = tokenCachingOperator.load();
		Bundle authCodeState = authCodeCachingOperator.load();
		Bundle userInfoState = userInfoCachingOperator.load();

		if (TokenCachingOperator.hasInformation(tokenState)) {
			if (isExpired(tokenState)) {
				tokenCachingOperator.clear();
				this.accessToken = AccessToken.createEmptyToken();
			} else {
				this.accessToken = AccessToken.createFromCache(tokenState);
			}
		} else {
			this.accessToken = AccessToken.createEmptyToken();
		}

		if (AuthCodeCachingOperator.hasInformation(authCodeState)) {
			// The token is restored above, so this check sees either the restored token or the
			// empty one; an auth code is kept only alongside a valid token.
			if (isExpired(authCodeState) || this.accessToken.isValid() == false) {
				authCodeCachingOperator.clear();
				this.authCode = AuthCode.createEmptyCode();
			} else {
				this.authCode = AuthCode.createFromCache(authCodeState);
			}
		} else {
			this.authCode = AuthCode.createEmptyCode();
		}

		if (UserInfoCachingOperator.hasInformation(userInfoState)) {
			this.userInfo = UserInfo.createFromCache(userInfoState);
		} else {
			this.userInfo = UserInfo.createEmptyUserInfo();
		}

	}

	/**
	 * Runs after initLoginInfo and never touches cached state; each override replaces its default
	 * only when non-empty.
	 */
	private void initLoginParams() {
		String productionServerUrl = Settings.getMetaData(staticContext, PRODUCTION_SERVER_URL_PROPERTY,
				String.class);
		if (productionServerUrl != null && !productionServerUrl.isEmpty()) {
			this.PRODUCTION_URL = productionServerUrl;
		}
		String stagingServerUrl = Settings.getMetaData(staticContext, STAGING_SERVER_URL_PROPERTY,
				String.class);
		if (stagingServerUrl != null && !stagingServerUrl.isEmpty()) {
			this.STAGING_URL = stagingServerUrl;
		}
		// The production values are the defaults; setStaging switches both the URL and the app id.
		this.serverUrl = this.PRODUCTION_URL;
		
		String debugEnableStr = Settings.getMetaData(staticContext, IS_ENABLE_DEBUG_PROPERTY, String.class);
		// Debug logging is on only for the exact string "Y"; any other value, or none, turns it
		// off.
		L.setDebugEnable("Y".equals(debugEnableStr));

		String stagingLoginAppId = Settings.getMetaData(staticContext, STAGING_LOGIN_APP_ID_PROPERTY, String.class);
		if (stagingLoginAppId != null && !stagingLoginAppId.isEmpty()) {
			this.STAGE_LOGIN_APPID = stagingLoginAppId;
		}
		String productionLoginAppId = Settings.getMetaData(staticContext, PRODUCTION_LOGIN_APP_ID_PROPERTY, String.class);
		if (productionLoginAppId != null && !productionLoginAppId.isEmpty()) {
			this.PROD_LOGIN_APPID = productionLoginAppId;
		}
		this.LOGIN_APPID = this.PROD_LOGIN_APPID;
	}
    String getServerUrl() {
    	return this.serverUrl;
    }
    
    
    /**
     * Starts false, matching the production URL and app id that initLoginParams selects.
     */
    private Boolean isStaging = false;
    
    /**
     * The flag is also passed to every Request by doRequest and puts a newly created TWMAuth into
     * staging mode during logout. Example: setStaging(true) then setStaging(false) restores
     * PRODUCTION_URL and PROD_LOGIN_APPID.
     */
    public void setStaging(boolean staging) {
        this.isStaging = staging;
        
        if(this.isStaging){
        	this.serverUrl = this.STAGING_URL;
        	this.LOGIN_APPID = this.STAGE_LOGIN_APPID;
        } else {
        	this.serverUrl = this.PRODUCTION_URL;
        	this.LOGIN_APPID = this.PROD_LOGIN_APPID;
        }
    }
    
    Boolean isStaging() {
        return this.isStaging;
    }

	/**
	 * A state with no expiration date counts as expired, so it is discarded instead of kept
	 * indefinitely. Example: an expiration one second in the past returns true.
	 */
	private boolean isExpired(Bundle state) {
		Date expires = CachingOperator.getExpirationDate(state);
		Date now = new Date();
		return expires == null || expires.before(now);
	}

	/**
	 * Later calls, including the one from onActivityResult, change nothing once a Context is
	 * stored.
	 */
	static void initializeStaticContext(Context currentContext) {
		if ((currentContext != null) && (staticContext == null)) {
			Context applicationContext = currentContext.getApplicationContext();
			staticContext = (applicationContext != null) ? applicationContext : currentContext;
		}
	}

	private AccessToken accessToken;
	private AuthCode authCode;
	private UserInfo userInfo;
	private ProgressDialog progress;
	private CachingOperator tokenCachingOperator;
	private CachingOperator authCodeCachingOperator;
	private CachingOperator userInfoCachingOperator;
	/**
	 * Guards the token, code, user info and the pending-request handoff. Java monitors are
	 * reentrant, so getLoginData can call isLogin while it already holds this lock.
	 */
	private final Object lock = new Object();

	public final String getAccessToken() {
		synchronized (lock) {
			return accessToken == null ? null : accessToken.getToken();
		}
	}

	public final String getAuthCode() {
		synchronized (lock) {
			return authCode == null ? null : authCode.getCode();
		}
	}

	public final IdentityType getIdentityType() {
		synchronized (lock) {
			return accessToken == null ? null : accessToken.getType();
		}
	}

	public final String getIdentityId() {
		synchronized (lock) {
			return userInfo == null ? null : userInfo.getIdentityId();
		}
	}

	public final String getUserId() {
		synchronized (lock) {
			return userInfo == null ? null : userInfo.getUserId();
		}
	}

	/**
	 * Logged in means only that user info holds a non-empty user id; token and code validity are
	 * not checked here.
	 */
	public final Boolean isLogin() {
		synchronized (lock) {
		 
			return userInfo != null && userInfo.getUserId().length() > 0;
		}
	}

	/**
	 * Returns null when not logged in; otherwise a new TWMLoginData built from the current token,
	 * code and user info with the success code.
	 */
	public final TWMLoginData getLoginData() {
		synchronized (lock) {
			return isLogin() ? new TWMLoginData(userInfo, authCode, accessToken, LOGIN_SUCCESS) : null;
		}
	}
	
	public final String getUserName() {
		synchronized (lock){
			return userInfo == null ? null : userInfo.getUserName();
		}
	}

	public static final void setActiveSession(TWMSession session) {
		synchronized (STATIC_LOCK) {
			activeSession = session;
		}
	}

	/**
	 * Throws rather than returning null, so setActiveSession must come first; doRequest passes
	 * activeSession to every Request.
	 */
	public static final TWMSession getActiveSession() {
		synchronized (STATIC_LOCK) {
			if (activeSession == null) {
				throw new UnsupportedOperationException(
						"TWMSession: ActiveSession is null - "
								+ "Must setActiveSession using 'TWMSession.setActiveSession(new TWMSession(context))' first.");
			}
			return activeSession;
		}
	}

	public static String getVersionName() {
		return "1.1.18(JAR)";
	}

	/**
	 * The order is required: the static Context must exist before initLoginInfo builds its
	 * operators, and the main-looper Handler must exist before any step or callback is posted.
	 */
	public TWMSession(Context currentContext) {

		initializeStaticContext(currentContext);
		handler = new Handler(Looper.getMainLooper());
		initLoginInfo();
		initLoginParams();
	}

	/**
	 * The one request in flight. login and verifyCode refuse to start while it is non-null, and
	 * runLoginCallBack sets it back to null when it reports.
	 */
	private AuthorizationRequest pendingARequest;

	/**
	 * When true, the logout paths clear state without calling the LoginCallback; logOut resets it
	 * to false.
	 */
	private boolean noCallBack;

	/**
	 * Wipes the session without reporting a logout, reusing the current pending request, whose
	 * activity is then used for cookie clearing or the SSO logout.
	 */
	final void closeWithoutCallBack(RequestBehavior requestBehavior) {
		this.noCallBack = true;
		closeAndClear(pendingARequest, requestBehavior);

	}

	AuthorizationRequest getPendingARequest() {
		return this.pendingARequest;
	}

	/**
	 * Clears the stored copies and replaces the fields with empty objects, so later isValid checks
	 * fail and login restarts from PREPARE_LOGIN.
	 */
	private void emptyAllCaches() {
		tokenCachingOperator.clear();
		authCodeCachingOperator.clear();
		userInfoCachingOperator.clear();
		this.accessToken = AccessToken.createEmptyToken();
		this.authCode = AuthCode.createEmptyCode();
		this.userInfo = UserInfo.createEmptyUserInfo();
	}

	/*
	 * Clears all caches and asks the web service to log out.
	 * For a TWM login the SSO client logs out; otherwise the Facebook cookies of the WebView are cleared.
	 */
	final void closeAndClear(final AuthorizationRequest aRequest, RequestBehavior requestBehavior) {
		// The server LOG_OUT request is sent only with a valid token of a type other than NONE and
		// a non-empty user id, and not while verifying an auth code. It has no callback, so its
		// reply is not handled.
		synchronized (lock) {
			this.pendingARequest = aRequest;
			IdentityType fromType = accessToken.getType();
			if (IdentityType.NONE != fromType && requestBehavior != RequestBehavior.VERIFY_AUTH_CODE
					&& accessToken.isValid() && userInfo.getUserId() != null && userInfo.getUserId().length() > 0) {

				Bundle parameters = new Bundle();
				parameters.putString("userId", userInfo.getUserId());
				parameters.putString("authCode", this.authCode.getCode());
				parameters.putString("token", getAccessToken());

				doRequest(RequestBehavior.LOG_OUT, null, parameters);
			}

			// For TWM the caches are emptied later, in onLogout, and only if the SSO client
			// returns 0; for FB and NONE they are emptied at once and the logout callback receives
			// 0.
			switch (fromType) {
			case TWM:
				pendingARequest.getActivityContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// TWMAuth is created lazily on the UI thread and then reused;
						// Looper.prepare runs only when the thread has no looper yet.
						if (twmsso == null) {
							if (Looper.myLooper() == null) {
								Looper.prepare();
							}
							twmsso = new TWMAuth(0);
							if (isStaging) {
								twmsso.setStagingMode(pendingARequest.getActivityContext(), "Staging");
							}
						}
						twmsso.logout(pendingARequest.getActivityContext(), new TWMCallBackListener());
					}
				});

				break;
			case FB:
			case NONE:
		        LoginUtils.clearCookiesForDomain(pendingARequest.getActivityContext(), "facebook.com");
		        LoginUtils.clearCookiesForDomain(pendingARequest.getActivityContext(), ".facebook.com");               
		        LoginUtils.clearCookiesForDomain(pendingARequest.getActivityContext(), "https://facebook.com");
		        LoginUtils.clearCookiesForDomain(pendingARequest.getActivityContext(), "https://.facebook.com");

				emptyAllCaches();
				if (!this.noCallBack) {
					L.d("closeAndClear - runLoginCallBackLogout - 登出");
					runLoginCallBackLogout(0);
				}

				break;
			default:
				break;
			}

		}
	}

	/**
	 * Rebuilds the field from the current cache contents, so a save followed by a reload keeps
	 * memory and storage in step; setAccessToken relies on this.
	 */
	final void reloadToken() {
		Bundle state = tokenCachingOperator.load();
		this.accessToken = AccessToken.createFromCache(state);
	}

	final void reloadAuthCode() {
		Bundle state = authCodeCachingOperator.load();
		this.authCode = AuthCode.createFromCache(state);
	}

	final void reloadUserInfo() {
		Bundle state = userInfoCachingOperator.load();
		this.userInfo = UserInfo.createFromCache(state);
	}

	static Context getStaticContext() {
		return staticContext;
	}

	/**
	 * Returns false only for request codes this session does not handle, so the caller can deal
	 * with those itself. A cancelled result still returns true, starts no step and leaves the
	 * pending request in place. A LOGIN result wipes the caches and runs PREPARE_LOGIN, which
	 * opens LoginActivity again.
	 */
	final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_CANCELED) {
			L.d("Canceled!!!");
		} else {
			initializeStaticContext(currentActivity);
			if (requestCode == RequestCode.LOGIN.getRequestCode()) {
				emptyAllCaches();
				nextLoginStep(RequestBehavior.PREPARE_LOGIN);
			} else if (requestCode == RequestCode.FB_LOGIN.getRequestCode()) {
				nextLoginStep(RequestBehavior.START_LOGIN);

			} else if (requestCode == RequestCode.ENTRY_PHONE.getRequestCode()) {
				nextLoginStep(RequestBehavior.VERIFY_SMS);

			} else if (requestCode == RequestCode.SSO_LOGIN.getRequestCode()) {
				nextLoginStep(RequestBehavior.START_LOGIN);
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Posts the step through the main-thread handler, so activities and dialogs are touched on the
	 * UI thread even when the call comes from a network or SSO callback. pendingARequest is read
	 * when the closure runs; if it is null by then, the step is only logged.
	 */
	private void nextLoginStep(final RequestBehavior behavior) {
		synchronized (lock) {

			Runnable closure = new Runnable() {
				@Override
				public void run() {
					if (pendingARequest == null) {
						L.d("pendingRequest is null ");
					} else {
						switch (behavior) {
						case PREPARE_LOGIN:
							LoginUtils.openActivity(pendingARequest, RequestCode.LOGIN, staticContext,
									LoginActivity.class, null);
							break;
						case START_LOGIN:
							L.d("START LOGIN");
							// Keeps to one dialog at a time; closeProgressDialog, which runs
							// before every callback, dismisses it.
							if (progress == null) {
								progress = ProgressDialog.show(pendingARequest.getActivityContext(), "", "Wait", true);
							}
							doRequest(RequestBehavior.START_LOGIN, requestCallBack, null);
							break;
						case ENTRY_PHONE:
							L.d("網外輸入電話");
							Bundle b = new Bundle();
							// The user name here comes from the START_LOGIN reply saved in
							// userInfo.
							b.putString("userName", userInfo.getUserName());
							LoginUtils.openActivity(pendingARequest, RequestCode.ENTRY_PHONE, staticContext,
									EntryPhoneActivity.class, b);
							break;
						case VERIFY_SMS:
							L.d("網外驗證手機");
							LoginUtils.openActivity(pendingARequest, RequestCode.VERIFY_SMS, staticContext,
									VerifySmsActivity.class, null);
							break;
						default:
							break;
						}
					}
				}
			};
			LoginUtils.runWithHandler(handler, closure);

		}
	}

	/**
	 * Key passed to LoginData.getExtraInfo to read the SSO token.
	 */
	String SSO_TOKEN_KEY = "w96j0 284ek 284";

	private TWMAuth twmsso;

	/**
	 * Turns TWMAuth results into flow steps or callbacks; closeAndClear also passes an instance to
	 * logout.
	 */
	class TWMCallBackListener implements TWMAuthListener {

		@Override
		public void onComplete(LoginData logindata) {
			String msg = "SSOClient.jar VersionInfo = [1.0.3L]\n";
			msg += "Login Data Info:\n";
			// On success the SSO token is saved as a TWM access token with no expiry or issue
			// date, then START_LOGIN asks the server for the user's status. Any other return code
			// is reported as a cancelled login, not as an error.
			if(LOGIN_SUCCESS.equals(logindata.getRetCode())){
				String token = logindata.getExtraInfo(SSO_TOKEN_KEY);
				setAccessToken(token, null, IdentityType.TWM, null);
		        L.d("TWMSS 登入成功 準備進入START_LOGIN");
		        nextLoginStep(RequestBehavior.START_LOGIN);
			}else{
				TWMLoginData loginData = new TWMLoginData(LOGIN_CANCEL);
				L.d("TWMCallBack - runLoginCallBackComplete - 取消登入");
				runLoginCallBackComplete(loginData);
			}
			
			// The log text is assembled after the next step has already been dispatched and goes
			// only to L.d.
			msg += ": getCompanyId() = " + logindata.getCompanyId() + "\n";
			msg += ": getHbgServiceStatus() = " + logindata.getHbgServiceStatus() + "\n";
			msg += ": getHbgUserStatus() = " + logindata.getHbgUserStatus() + "\n";
			msg += ": getIsAutoLogin() = " + logindata.getIsAutoLogin() + "\n";
			msg += ": getOp() = " + logindata.getOp() + "\n";
			msg += ": getPayMethod() = " + logindata.getPayMethod() + "\n";
			msg += ": getRetCode() = " + logindata.getRetCode() + "\n";
			msg += ": getServiceStatus() = " + logindata.getServiceStatus() + "\n";
			msg += ": getStatus() = " + logindata.getStatus() + "\n";
			msg += ": getSubscrId() = " + logindata.getSubscrId() + "\n";
			msg += ": getSubscrNo() = " + logindata.getSubscrNo() + "\n";
			msg += ": getUid() = " + logindata.getUid() + "\n";
			msg += ": getUserKind() = " + logindata.getUserKind() + "\n";
			L.d(msg);
		}

		@Override
		public void onError(int error_type, String error_description, Throwable t) {
			L.d("TWMCallBack - runLoginCallBackError - 登入失敗");
			runLoginCallBackError(error_type, error_description, t);
		}

		@Override
		public void onLogout(int ret_code) {
			// A non-zero code keeps the caches, but the callback still receives the code.
			if (ret_code == 0) {
				emptyAllCaches();
			}
			if (!noCallBack) {
				L.d("TWMCallBack - runLoginCallBackLogout - 登出");
				runLoginCallBackLogout(ret_code);
			}
		}

	}

	/**
	 * Handles replies to START_LOGIN and VERIFY_AUTH_CODE; behavior is the value given to
	 * doRequest. A transport error is reported as type 2, and a JSON parse failure or any other
	 * exception as type 1.
	 */
	Request.Callback requestCallBack = new Request.Callback() {
		@Override
		public void onCompleted(Response response, Behavior behavior) {
			try {
				if (response.getError() != null) {
					L.d("requestCallBack - runLoginCallBackError - " + ErrMsg.SOCKET_TIME_OUT);
					runLoginCallBackError(2, ErrMsg.SOCKET_TIME_OUT, response.getError());
				} else {
					RequestBehavior requestBehavior = (RequestBehavior) behavior;
					JSONTokener jsonTokener = new JSONTokener(response.getRawResponse());
					Object json = jsonTokener.nextValue();
					// Only a top-level JSON object is accepted; arrays or bare values are reported
					// as a format error.
					if (json instanceof JSONObject) {
						JSONObject jsonObject = new JSONObject(json.toString());
						ReturnCode returnCode = EnumUtils.getEnumByValue(ReturnCode.class,
								jsonObject.getString("returnCode"));
						if (returnCode == ReturnCode.OK) {

							switch (requestBehavior) {
							case START_LOGIN:
								// A missing userStatus key throws JSONException, which ends as a
								// type 1 error; a JSON null userId becomes an empty string.
								String status = jsonObject.getString("userStatus");
								String userId = "";
								if (!jsonObject.isNull("userId")) {
									userId = jsonObject.getString("userId");
								}
								userInfo = new UserInfo(userId,
										jsonObject.getString("userName"), jsonObject.getString("identityId"));
								// User info is saved before the user check below runs.
								userInfoCachingOperator.save(userInfo.toCacheBundle());

								// After a failed VERIFY_AUTH_CODE the earlier identity type and
								// user id are recorded. If a type was recorded and the new user id
								// differs or none was recorded, the session is wiped without a
								// logout callback and an error is reported instead.
								if(pendingARequest.getVerifyType()!= IdentityType.NONE && (pendingARequest.getVerifyUserId() == null || !pendingARequest.getVerifyUserId().equals(userInfo.getUserId())) ){									
									closeWithoutCallBack(null);
									runLoginCallBackError(2, "認證失敗－不同使用者", null);
									return;
								} 
								
								// Status "0" is a disabled account; "1" leads to phone entry for
								// FB tokens; "2" stores the returned auth code and reports
								// success; "3" and any other value are errors.
								switch (status) {
								case "0":
									L.d("requestCallBack - runLoginCallBackError - 會員已停用");
									runLoginCallBackError(2, "會員已停用!", null);
									break;
								case "1":
									if (accessToken.getType() == IdentityType.FB) {
										nextLoginStep(RequestBehavior.ENTRY_PHONE);
									}
									break;
								case "2":
									TWMSession.this.authCode = new AuthCode(jsonObject.getString("authCode"));
									authCodeCachingOperator.save(TWMSession.this.authCode.toCacheBundle());
									L.d("requestCallBack - runLoginCallBackComplete - 會員已啟用");
									runLoginCallBackComplete(
											new TWMLoginData(userInfo, authCode, accessToken, LOGIN_SUCCESS));
									break;
								case "3":
									L.d("requestCallBack - runLoginCallBackError - 認證失敗");
									runLoginCallBackError(2, "認證失敗", null);
									break;
								default:
									L.d("requestCallBack - runLoginCallBackError - 不知名錯誤");
									runLoginCallBackError(2, "不知名錯誤!", null);
									break;
								}
								break;
							case VERIFY_AUTH_CODE:
								if ("Y".equals(jsonObject.getString("isAuthenticated"))) {
									L.d("requestCallBack - runLoginCallBackComplete - VERIFY_AUTH_CODE 成功");
									runLoginCallBackComplete(
											new TWMLoginData(userInfo, authCode, accessToken, LOGIN_SUCCESS));
								} else {
									L.d("requestCallBack - runLoginCallBackComplete - VERIFY_AUTH_CODE 失敗");

									// The identity is recorded so that the next START_LOGIN can
									// refuse a different user; then all state is emptied and login
									// restarts from the login screen for FB or TWM, while other
									// types end in an error.
									IdentityType type = accessToken.getType();
									pendingARequest.setVerifyType(type);
									pendingARequest.setVerifyUserId(userInfo.getUserId());
									emptyAllCaches();
									if (type == IdentityType.FB) {
										nextLoginStep(RequestBehavior.PREPARE_LOGIN);
									} else if (type == IdentityType.TWM) {
										nextLoginStep(RequestBehavior.PREPARE_LOGIN);
									} else {
										L.d("requestCallBack - runLoginCallBackError - 不知名操作錯誤");
										runLoginCallBackError(2, "不知名操作錯誤",
												null);
									}
								}
								break;
							default:
								runLoginCallBackError(2, "不知名操作錯誤", null);
								break;
							}
							// Runs after every OK reply, whichever branch was taken; the dialog is
							// also closed inside each reported callback.
							closeProgressDialog();
						} else {
							L.d("requestCallBack - runLoginCallBackError - " + returnCode + jsonObject.getString("returnDesc"));
							// This return code also wipes the session silently before the error is
							// reported.
							if(returnCode == ReturnCode.LOGIN_USER_NOT_LEGAL){ 
								L.i("LOGIN_USER_NOT_LEGAL"); 
								closeWithoutCallBack(null);
							}
							runLoginCallBackError(2, jsonObject.getString("returnDesc"),
									null);
						}
					} else {
						L.d("requestCallBack - runLoginCallBackError - 伺服器回傳格式錯誤");
						runLoginCallBackError(2, "伺服器回傳格式錯誤", null);
					}
				}
			} catch (JSONException e) {
				L.e(e.getMessage(), e);
				L.d("requestCallBack - runLoginCallBackError - 伺服器回傳格式錯誤");
				runLoginCallBackError(1, "伺服器回傳格式錯誤", e);
			} catch (Exception e) {
				L.e(e.getMessage(), e);
				L.d("requestCallBack - runLoginCallBackError - " + e.getMessage());
				runLoginCallBackError(1, e.getMessage(), e);
			}

		}

	};

	private Handler handler;

	/**
	 * Posts to the server URL selected at call time; parameters are optional. A null callback, as
	 * in the logout path, leaves the reply unhandled.
	 */
	void doRequest(Behavior behavior, Request.Callback requestCallBack, Bundle parameters) {
		Request request = Request.newPostRequest(activeSession, this.serverUrl, behavior, requestCallBack);
		request.setStaging(isStaging());
		if (parameters != null) {
			request.setParameters(parameters);
		}
		request.startRequest();
	}

	/**
	 * Resets noCallBack so the logout result reaches this callback; the pending request is
	 * replaced without a busy check.
	 */
	public void logOut(Activity context, LoginCallback callback) {
		this.noCallBack = false;
		AuthorizationRequest aRequest = new AuthorizationRequest(context).setCallback(callback);
		closeAndClear(aRequest,null);
	}

	public TWMLoginData login(Activity activity, LoginCallback callback) {
		AuthorizationRequest aRequest = new AuthorizationRequest(activity).setCallback(callback);
		return login(aRequest);
	}
	
	
	/**
	 * Resumes at the first missing piece: no valid token goes to the login screen, no valid code
	 * asks the server again, no user id goes to phone entry, and otherwise success is reported at
	 * once and also returned. The return is null while work continues asynchronously or when the
	 * call is refused. Example: a valid token with an expired code leads to START_LOGIN.
	 */
	private TWMLoginData login(AuthorizationRequest aRequest) {

		TWMLoginData loginData = null;
		synchronized (lock) {
			// Only one request may be in flight. A second call is refused through its own callback;
			// the request already pending keeps going.
			if (this.pendingARequest != null) {
				L.d("login - runLoginCallBackError - 進行登入操作中人土人");
				runBusyCallBackError(aRequest.getCallback());
			} else {
				this.pendingARequest = aRequest;
				if (this.accessToken.isValid() == false) {
					L.d("accessToken is inValid");
					nextLoginStep(RequestBehavior.PREPARE_LOGIN);
				} else if (this.authCode.isValid() == false) {
					nextLoginStep(RequestBehavior.START_LOGIN);
				} else if (this.userInfo.getUserId() == null || this.userInfo.getUserId().length() == 0) {
					nextLoginStep(RequestBehavior.ENTRY_PHONE);
				} else {

					loginData = new TWMLoginData(userInfo, authCode, accessToken, LOGIN_SUCCESS);
					L.d("login - runLoginCallBackComplete - 已經登入嚕");
					runLoginCallBackComplete(loginData);
				}
			}
		}

		return loginData;

	}

	void runLoginCallBackLogout(int ret_code) {
		runLoginCallBack(LoginCallback.callBackType.ONLOGOUT, null, ret_code, 0, null, null);
	}

	void runLoginCallBackComplete(TWMLoginData loginData) {
		runLoginCallBack(LoginCallback.callBackType.ONCOMPLETE, loginData, 0, 0, null, null);
	}

	void runLoginSuccess() {
		runLoginCallBackComplete(new TWMLoginData(userInfo, authCode, accessToken, LOGIN_SUCCESS));
	}

	void runLoginCancel() {
		runLoginCallBackComplete(new TWMLoginData(LOGIN_CANCEL));
	}

	void runLoginCallBackError(int error_type, String error_description, Throwable t) {
		runLoginCallBack(LoginCallback.callBackType.ONERROR, null, 0, error_type, error_description, t);
	}

	/**
	 * With no callback the pending request is simply dropped. Otherwise the main-thread closure
	 * closes the dialog, takes the callback, and clears pendingARequest before calling it, so the
	 * callback can start a new login or verifyCode.
	 */
	private void runLoginCallBack(final LoginCallback.callBackType callBackType, final TWMLoginData loginData,
			final int ret_code, final int error_type, final String error_description, final Throwable t) {

		if (hasLoginCallBack()) {
			synchronized (lock) {
				Runnable closure = new Runnable() {
					@Override
					public void run() {
						closeProgressDialog();
						LoginCallback callback = pendingARequest.getCallback();

						L.d("Clean pendingARquest - " + callBackType.name());
						pendingARequest = null;

						if (callBackType == LoginCallback.callBackType.ONCOMPLETE) {
							callback.onComplete(loginData);
						} else if (callBackType == LoginCallback.callBackType.ONERROR) {
							callback.onError(error_type, error_description, t);
						} else if (callBackType == LoginCallback.callBackType.ONLOGOUT) {
							callback.onLogout(ret_code);
						}
					}

				};
				LoginUtils.runWithHandler(handler, closure);
			}
		} else {
			pendingARequest = null;
		}
	}

	/** Refuses a login or verifyCode that comes while another runs, through its own callback. */
	private void runBusyCallBackError(final LoginCallback callback) {
		// Unlike runLoginCallBack, it leaves pendingARequest alone so the running flow is not
		// disturbed; a null callback means nothing is reported.
		if (callback != null) {
			LoginUtils.runWithHandler(handler, new Runnable() {
				@Override
				public void run() {
					callback.onError(2, "進行登入操作中", null);
				}
			});
		}
	}

	boolean hasLoginCallBack() {
		return this.pendingARequest != null && this.pendingARequest.getCallback() != null;
	}

	/**
	 * With no pending request and both token and code valid, asks the server to confirm the code;
	 * otherwise falls back to login, which then reports success or resumes the missing step.
	 */
	public void verifyCode(Activity activity, LoginCallback callback) {
		synchronized (lock) {
			if (this.pendingARequest != null) {
				L.d("verifyCode - runLoginCallBackError");
				runBusyCallBackError(callback);
				return;
			} else if (accessToken.isValid() && authCode.isValid()) {
				this.pendingARequest = new AuthorizationRequest(activity).setCallback(callback);
				if (progress == null) {
					progress = ProgressDialog.show(pendingARequest.getActivityContext(), "", "Wait", true);
				}
				doRequest(RequestBehavior.VERIFY_AUTH_CODE, requestCallBack, null);
			} else {
				login(activity, callback);			
			}
		}

	}

	
	CachingOperator getTokenCachingOperator() {
		return tokenCachingOperator;
	}

	CachingOperator getAuthCodeCachingOperator() {
		return authCodeCachingOperator;
	}

	CachingOperator getUserInfoCachingOperator() {
		return userInfoCachingOperator;
		
	}

	/**
	 * Can be called repeatedly; once progress is null, further calls do nothing.
	 */
	public void closeProgressDialog() {
		if (progress != null) {	
			progress.dismiss();
			progress = null;
		}
	}

	/**
	 * The SSO path passes null dates. Saving and then reloading makes the field hold exactly what
	 * the cache returns.
	 */
	private void setAccessToken(String tokenStr, Date expireDate, IdentityType type, Date issueDate) {
		AccessToken newToken = new AccessToken(tokenStr, expireDate, type, issueDate);
		tokenCachingOperator.save(newToken.toCacheBundle());
		reloadToken();
	}

}
