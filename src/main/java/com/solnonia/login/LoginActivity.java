/*
 * Presents a login screen for the pending request held by the active TWMSession, with two routes:
 * a TWMAuth single sign-on and a Facebook OAuth dialog. When the pending request names a verify
 * type, onCreate starts that route at once; otherwise it waits for a button tap. Both routes end
 * in setToken, which caches the token and hands the result to the session, then mark sameRequest
 * and finish. Without Wi-Fi and with the auto-login box ticked, the TWM route first asks the
 * server through requestCallBack whether the device is on the network, and uses the answer to
 * choose the TWMAuth mode. Leaving by any other path makes onDestroy report a cancel to the
 * session.
 */
package com.solnonia.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnonia.android.ssoutil.LoginData;
import com.solnonia.android.ssoutil.TWMAuth;
import com.solnonia.android.ssoutil.TWMAuthListener;
import com.solnonia.login.WebDialog.OnCompleteListener;
import com.solnonia.login.constant.Behavior;
import com.solnonia.login.constant.ErrMsg;
import com.solnonia.login.constant.IdentityType;
import com.solnonia.login.constant.RequestBehavior;
import com.solnonia.login.constant.RequestCode;
import com.solnonia.login.constant.ReturnCode;
import com.solnonia.login.constant.Translator;
import com.solnonia.login.model.AccessToken;
import com.solnonia.login.operator.CachingOperator;
import com.solnonia.login.utils.EnumUtils;
import com.solnonia.login.utils.L;
import com.solnonia.login.utils.LoginUtils;

import java.util.Date;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends Activity {

	private Button twmLoginButton;
	private WebDialog loginDialog;
	private Button faceLoginButton;
	private Handler mHandler;
	private TWMAuth twmsso;
	private ProgressDialog progress ;
	private CheckBox agreeBox;
	private boolean sameRequest = false;
	/**
	 * Fixed view ids that the RelativeLayout BELOW, LEFT_OF and RIGHT_OF rules in initView refer
	 * to, so each must stay unique within the layout.
	 */
	private int toolBarId = 1,contentLayoutId = 2 , loginViewId = 3,twmLoginButtonId = 4 , faceLoginButtonId = 5,orloginViewId = 6 , agreeBoxId = 7;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation is set before any view is built.
		setRequestedOrientation(LoginUtils.getScreenOrientation(this));
		this.mHandler = new Handler();
		// Without a pending request there is nothing to log in for, so the activity closes;
		// onDestroy will then still call runLoginCancel, because sameRequest is false.
		if(TWMSession.getActiveSession().getPendingARequest() == null){
			finish();
		}else{
			initView();
			IdentityType verifyType = TWMSession.getActiveSession().getPendingARequest().getVerifyType();
			// A verify type of FB or TWM skips the button tap and starts that route at once; any
			// other type only shows the screen.
			if(verifyType  == IdentityType.FB){
				L.d("verifyCode - " + TWMSession.getActiveSession().getPendingARequest().getVerifyType().name());
				openWebDialog();
			}else if(verifyType == IdentityType.TWM){
				checkNetInAndLogin();
			}
		}
	}
	private void initView(){
		// requestWindowFeature has to run before setContentView at the end of this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Without wifi, offer automatic login with the current phone number
		Boolean isWifiConnected = LoginUtils.isWifiConnected(this); 
		ScrollView scrollView = Translator.createScrollView(this);
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		scrollView.addView(relativeLayout);
		//toolBarView
		relativeLayout.addView(Translator.createToolBarView(this,"會員登入",toolBarId));
		//contentLayout
		LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		contentLayoutParams.addRule(RelativeLayout.BELOW,toolBarId);
		RelativeLayout contentLayout = new RelativeLayout(this);
		contentLayout.setId(contentLayoutId);
		contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentLayoutParams.setMargins(Translator.dptopx(20), Translator.dptopx(40), Translator.dptopx(20), 0);
		contentLayout.setLayoutParams(contentLayoutParams);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.setPadding(0, Translator.dptopx(20), 0, Translator.dptopx(20));
		contentLayout.setBackgroundDrawable(Translator.getButtonDraw(true , Color.parseColor("#F4F4F4"),Color.parseColor("#F4F4F4")));
		relativeLayout.addView(contentLayout);
		
		LayoutParams loginTextViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		loginTextViewLayoutParams.setMargins(Translator.dptopx(20), 0, Translator.dptopx(20), 0);
		TextView loginTextView = new TextView(this);
		loginTextView.setId(loginViewId);
		loginTextView.setLayoutParams(loginTextViewLayoutParams);
		loginTextView.setTextColor(Color.parseColor("#2c2c2c"));
		loginTextView.setText("免註冊快速登入,以台哥大門號享電信帳單折抵!");
		loginTextView.setLineSpacing(0, 1.2f);
		loginTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		contentLayout.addView(loginTextView);
		
		// The auto-login checkbox exists only without Wi-Fi; agreeBox stays null otherwise, which
		// checkNetInAndLogin checks for.
		if(!isWifiConnected){
		LayoutParams agreeBoxLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		agreeBoxLayoutParams.addRule(RelativeLayout.BELOW,loginViewId);
		agreeBoxLayoutParams.setMargins(Translator.dptopx(20), 0, Translator.dptopx(20), 0);
		agreeBox = new CheckBox(this);
		agreeBox.setChecked(true);
		agreeBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		agreeBox.setTextColor(Color.parseColor("#2c2c2c"));
		agreeBox.setText("使用目前的電話號碼自動登入");
		agreeBox.setId(agreeBoxId);
		agreeBox.setLayoutParams(agreeBoxLayoutParams);
		contentLayout.addView(agreeBox);
		}
		
		LayoutParams twmLoginButtonLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// The button hangs below the checkbox when one was added and below the text otherwise.
		// With Wi-Fi it gets a 20dp top gap; without Wi-Fi the gap is 0, since the checkbox
		// already sits between.
		twmLoginButtonLayoutParams.addRule(RelativeLayout.BELOW,isWifiConnected ? loginViewId : agreeBoxId );
		twmLoginButtonLayoutParams.setMargins(Translator.dptopx(20), isWifiConnected ? Translator.dptopx(20) : 0, Translator.dptopx(20), 0);
		twmLoginButton = Translator.createButton(this,"台灣大哥大門號登入",twmLoginButtonLayoutParams, 
				twmLoginButtonId,Color.parseColor("#ff9900"),Color.parseColor("#ff8600"));
		twmLoginButton.setOnClickListener(onClickListener);
		contentLayout.addView(twmLoginButton);
		
		LayoutParams orloginViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		orloginViewLayoutParams.addRule(RelativeLayout.BELOW,twmLoginButtonId);
		orloginViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		orloginViewLayoutParams.setMargins(0, Translator.dptopx(20), 0, 0);
		TextView orloginView = new TextView(this);
		orloginView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		orloginView.setLayoutParams(orloginViewLayoutParams);
		orloginView.setId(orloginViewId);
		orloginView.setTextColor(Color.parseColor("#2c2c2c"));
		orloginView.setText("或您也可以用以下的身份登入！");
		contentLayout.addView(orloginView);
		
		// The left and right divider lines are 1dp tall and fill the space beside the "or" text.
		// Their top margin of half its line height centres them on it; a 40px line height gives a
		// 20px offset.
		LayoutParams leftLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,Translator.dptopx(1));
		leftLayoutParams.addRule(RelativeLayout.LEFT_OF,orloginViewId);
		leftLayoutParams.addRule(RelativeLayout.ALIGN_TOP,orloginViewId);
		leftLayoutParams.setMargins(0,  orloginView.getLineHeight()/2, Translator.dptopx(5), 0);
		RelativeLayout leftView = new RelativeLayout(this);
		leftView.setLayoutParams(leftLayoutParams);
		leftView.setBackgroundDrawable(Translator.getButtonDraw(false,Color.parseColor("#595959"), Color.parseColor("#595959")));
		contentLayout.addView(leftView);
		LayoutParams rightLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,Translator.dptopx(1));
		rightLayoutParams.addRule(RelativeLayout.RIGHT_OF,orloginViewId);
		rightLayoutParams.addRule(RelativeLayout.ALIGN_TOP,orloginViewId);
		rightLayoutParams.setMargins(Translator.dptopx(5), orloginView.getLineHeight()/2, 0, 0);
		RelativeLayout rightView = new RelativeLayout(this);
		rightView.setLayoutParams(rightLayoutParams);
		rightView.setBackgroundDrawable(Translator.getButtonDraw(false,Color.parseColor("#595959"), Color.parseColor("#595959")));
		contentLayout.addView(rightView);
		
		
		LayoutParams faceLoginbuttonLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		faceLoginbuttonLayoutParams.addRule(RelativeLayout.BELOW,orloginViewId);
		faceLoginbuttonLayoutParams.setMargins(Translator.dptopx(20), Translator.dptopx(20), Translator.dptopx(20), 0);
		faceLoginButton =	Translator.createButton(this,"Facebook 登入",faceLoginbuttonLayoutParams, 
				faceLoginButtonId,Color.parseColor("#f7e235"),Color.parseColor("#eebd2c"));
		faceLoginButton.setOnClickListener(onFacebookClickListener) ;
		contentLayout.addView(faceLoginButton);
		
		setContentView(scrollView);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	OnClickListener onClickListener = new OnClickListener(){
		@Override
		public void onClick(View paramView) {
			checkNetInAndLogin() ;
		}
	};
	
	OnClickListener onFacebookClickListener = new OnClickListener(){
		@Override
		public void onClick(View paramView) {
			openWebDialog();
		}
	};
	
	/**
	 * Builds the Facebook OAuth dialog through LoginUtils.runWithHandler. It asks for
	 * response_type token with email scope and redirects to the session server's facebooklogined
	 * path, so the token returns straight to webDialogListener.
	 */
	private void openWebDialog(){
		LoginUtils.runWithHandler(mHandler, new Runnable(){
			public void run() {
				Bundle params = new Bundle();
				params.putString("client_id", TWMSession.getActiveSession().LOGIN_APPID);
				params.putString("redirect_uri", "https://" + TWMSession.getActiveSession().getServerUrl()+"/facebooklogined");
				params.putString("response_type", "token");
				params.putString("scope", "email");
				loginDialog = new WebDialog(LoginActivity.this, "www.facebook.com","dialog/oauth", params,
						TWMSession.getActiveSession().isStaging(),android.R.style.Theme_Translucent_NoTitleBar,
						webDialogListener);
				loginDialog.show();
			}
		});
	}
	/**
	 * On success the Facebook token and its expiry are cached through setToken before sameRequest
	 * is set and the activity finishes, so onDestroy does not report a cancel. A cancelled dialog
	 * is only logged and leaves the screen open.
	 */
	OnCompleteListener webDialogListener = new OnCompleteListener(){
			@Override
			public void onComplete(String accessToken, Date expires) {
				AccessToken token = new AccessToken(accessToken,expires,IdentityType.FB,null);
				setToken(token , RequestCode.FB_LOGIN.getRequestCode(),-1,null);
				sameRequest = true;
				setResult(Activity.RESULT_OK) ;
				finish() ;
			}

			@Override
			public void onCancel() {
				L.e("onCancel");
			}
		};
	
	/**
	 * Receives the TWMAuth result. Only a return code of "0" turns the SSO token from the extra
	 * info into a cached TWM AccessToken and closes the screen; other codes in onComplete change
	 * nothing.
	 */
	class MyListener implements TWMAuthListener {
		@Override
		public void onComplete(LoginData logindata) {
			if("0".equals(logindata.getRetCode())){
				String token = logindata.getExtraInfo(TWMSession.getActiveSession().SSO_TOKEN_KEY);
				AccessToken accessToken = new AccessToken(token, null, IdentityType.TWM,null);
				setToken(accessToken,RequestCode.SSO_LOGIN.getRequestCode() ,-1,null);
				sameRequest = true;
				setResult(Activity.RESULT_OK) ;
				finish();
			}
		}

		@Override
		public void onError(final int error_type, final String error_description, final Throwable t) {
			L.d("onError, error_type=" + error_type + ", description=[" + error_description + "]");
				// The alert is posted to mHandler rather than shown from inside the callback.
				// Error type 1 shows the throwable's message; any other type shows the description
				// it was given.
				mHandler.post(new Runnable() {
					public void run() {
						if(error_type == 1 ){
							L.d(t.getMessage() , t);
							LoginUtils.showAlert(LoginActivity.this, "SSO 登入失敗", t.getMessage());
						}else {
							LoginUtils.showAlert(LoginActivity.this, "SSO 登入失敗", error_description);
						}
					}
				});
		}

		@Override
		public void onLogout(int ret_code) {
		}
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// The progress dialog is dismissed before the activity goes away, so it is not left tied
		// to a destroyed window.
		if(progress != null) {
			progress.dismiss();
			progress = null;
		}
		super.onDestroy();
		// sameRequest is true only after a successful login, so every other exit (back press, a
		// cancelled dialog, a missing pending request) tells the session the login was cancelled.
		if(!sameRequest){
			TWMSession.getActiveSession().runLoginCancel();	
		}
	}
	
	/**
	 * Saves the token's cache bundle through the session's caching operator, then reloads the
	 * session's token, then forwards the request code to the session's onActivityResult. Callers
	 * pass -1, the value of Activity.RESULT_OK, with no intent; the reload comes before the
	 * forward.
	 */
	private void setToken(AccessToken token,int requestCode, int resultCode, Intent data){
		TWMSession twmSession = TWMSession.getActiveSession();
		CachingOperator operator = twmSession.getTokenCachingOperator() ;
		operator.save(token.toCacheBundle());
		twmSession.reloadToken();
		twmSession.onActivityResult(this, requestCode, resultCode, data);
	}

	private void  checkNetInAndLogin(){
		LoginUtils.runWithHandler(mHandler, new Runnable(){
			public void run() {
				// Wi-Fi is checked again here, so a device that lost Wi-Fi after the layout was
				// built has no agreeBox and goes to loginWithTWM(false).
				if(!LoginUtils.isWifiConnected(LoginActivity.this)){
					if(agreeBox != null && agreeBox.isChecked()){
						// The progress dialog is reused if it is already showing, so repeated taps
						// open one dialog; requestCallBack dismisses it and clears the field.
						if(progress == null){
							progress = ProgressDialog.show(
									LoginActivity.this, "", "Wait", true);
						}
						TWMSession session = TWMSession.getActiveSession();
						session.doRequest(RequestBehavior.IS_NET_IN, requestCallBack, null);
					}else{
						loginWithTWM(false);
					}
				}else{
					loginWithTWM(false);
				}
			}
		});
	}
	
	private void loginWithTWM(boolean useNetIn){
		// The TWMAuth instance is made once and kept, so staging mode is set at most once per
		// activity.
		if(twmsso == null){
			twmsso = new TWMAuth(0);
			if(TWMSession.getActiveSession().isStaging()){
				twmsso.setStagingMode(this, "Staging");
			}
		}
		// useNetIn picks the third argument: "0" when the server said the device is on the
		// network, "1" in every other case.
		twmsso.getLoginData(LoginActivity.this, new MyListener(),useNetIn ? "0" : "1");
	}
	
	/**
	 * Handles the server reply to the IS_NET_IN request. The progress dialog is cleared first, so
	 * it closes whether the reply leads to a login or to an alert.
	 */
	private Request.Callback requestCallBack = new Request.Callback() {
		@Override
		public void onCompleted(final Response response,final Behavior behavior) {
			Runnable closure = new Runnable(){
				@Override
				public void run() {
					try {
						if(progress != null){
							progress.dismiss();
							progress = null;
						}
						// A transport error is shown as a timeout with a hint to check the
						// connection, and no login is started.
						if (response.getError() != null) {
                            L.d("requestCallBack - runLoginCallBackError - " + ErrMsg.SOCKET_TIME_OUT);
                            LoginUtils.showAlert(LoginActivity.this, ErrMsg.SOCKET_TIME_OUT,
                                    ErrMsg.CHECK_CONNECTION_STATUS);
                        } else {
                            RequestBehavior requestBehavior = (RequestBehavior) behavior;
                            JSONTokener tokener = new JSONTokener(response.getRawResponse());
                            // The reply must parse to a JSON object; an array or a bare value goes
                            // to the format-error alert below.
                            Object object = tokener.nextValue();
                            if (object instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(object.toString());
                                ReturnCode returnCode = EnumUtils.getEnumByValue(ReturnCode.class,
                                        jsonObject.getString("returnCode"));
                                // Any return code other than OK, including one EnumUtils maps to
                                // null, shows the server's returnDesc instead of logging in.
                                if (returnCode == ReturnCode.OK) {
                                    switch (requestBehavior) {
                                        case IS_NET_IN:
                                            // Only an isTWM of exactly "Y" starts the
                                            // network-based login; "N", "y" or any other value
                                            // falls back to loginWithTWM(false).
                                            loginWithTWM("Y".equals(jsonObject.getString("isTWM")));
                                            break;
                                        default:
                                            loginWithTWM(false);
                                            break;
                                    }
                                } else {
                                    L.d("requestCallBack - runLoginCallBackError - " + returnCode
                                            + jsonObject.getString("returnDesc"));
                                    LoginUtils.showAlert(LoginActivity.this, "錯誤",
                                            jsonObject.getString("returnDesc"));
                                }
                            } else {
                                L.d("requestCallBack - runLoginCallBackError - 伺服器回傳格式錯誤");
                                LoginUtils.showAlert(LoginActivity.this, "格式錯誤", "伺服器回傳格式錯誤");
                            }
                        }
					}catch(Exception e){
						 L.e(e.getMessage(), e);
						 L.d("requestCallBack - runLoginCallBackError - " + e.getMessage());
						 LoginUtils.showAlert(LoginActivity.this, "格式錯誤", "伺服器回傳格式錯誤");
					}
				}			
			};
			// The whole closure is passed to LoginUtils.runWithHandler with mHandler, the same way
			// the other UI work in this activity is run.
			LoginUtils.runWithHandler(mHandler, closure);
		}
	};
}
