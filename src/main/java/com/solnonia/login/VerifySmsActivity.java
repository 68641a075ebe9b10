/*
 * Shows a screen where the user enters a four-digit SMS code for a phone number taken from the
 * launching intent, and sends it to the session's server URL as a VERIFY_SMS post request. The
 * send button is enabled only while the field holds exactly four characters. A registered SMS
 * listener can also fill in the code from an incoming message and press the button itself. The
 * request callback moves to the main thread through mHandler and shows an alert for a transport
 * error, a non-OK return code or an unexpected reply. On success it caches the returned auth code
 * and user info in the active session and finishes with RESULT_OK. onCreate builds the views
 * before registering the listener, because the listener writes into those views; onDestroy
 * unregisters it.
 */
package com.solnonia.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnonia.login.Request.Callback;
import com.solnonia.login.constant.Behavior;
import com.solnonia.login.constant.RequestBehavior;
import com.solnonia.login.constant.ReturnCode;
import com.solnonia.login.constant.Translator;
import com.solnonia.login.model.AuthCode;
import com.solnonia.login.model.UserInfo;
import com.solnonia.login.operator.CachingOperator;
import com.solnonia.login.receiver.SMSReceiver;
import com.solnonia.login.utils.EnumUtils;
import com.solnonia.login.utils.L;
import com.solnonia.login.utils.LoginUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VerifySmsActivity extends Activity{
	
	/**
	 * Read from the "phoneNumber" intent extra and sent with every verify request alongside the
	 * typed code.
	 */
	private String phoneNumber;
	/**
	 * View ids used as anchors for the RelativeLayout BELOW rules, so they must stay distinct
	 * within this layout.
	 */
	private int smsTextId = 1;
	private int confirmNumberId = 2;
	private int confirmSMSButtonId = 3;
	private int toolBarId = 4;
	private EditText confirmNumber;
	private Button confirmSMSButton;
	private Handler mHandler;
	/**
	 * When false, the code field is not focusable, so a code can only be entered through the SMS
	 * listener.
	 */
	private boolean allowKeyAuthCode;
	/**
	 * Holds at most one dialog: onClick creates it only when null, and both the callback and
	 * onDestroy dismiss it and set it back to null.
	 */
	private ProgressDialog progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(LoginUtils.getScreenOrientation(this));
		mHandler = new Handler();

		// Without a pending request in the session there is nothing to verify, so the screen
		// closes before it reads extras or builds any views.
		if(TWMSession.getActiveSession().getPendingARequest() == null){
			finish();
			return;
		}
		Intent intent = this.getIntent();
		// getExtras() is used without a null check, so launching this screen without extras throws
		// here.
		phoneNumber = intent.getExtras().getString("phoneNumber");
		allowKeyAuthCode = intent.getExtras().getBoolean("allowKeyAuthCode");
		L.i("allowKeyAuthCode:" + allowKeyAuthCode);
		initView();

		addSmsReceiver();
	}
	
	private void initView(){
		// requestWindowFeature has to run before setContentView, which is why it opens initView
		// and setContentView closes it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		RelativeLayout bigLayout = new RelativeLayout(this);
		bigLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		bigLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// toolBar
		View toolBarView = Translator.createToolBarView(this, "簡訊驗證碼", toolBarId);
		bigLayout.addView(toolBarView);
		
		//content
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout layoutContent = new RelativeLayout(this);
		contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Places the content card under the tool bar by referring to the tool bar's id.
		contentLayoutParams.addRule(RelativeLayout.BELOW, toolBarId);
		contentLayoutParams.setMargins(Translator.dptopx(20), Translator.dptopx(40), Translator.dptopx(20),  0);
		layoutContent.setLayoutParams(contentLayoutParams);
		layoutContent.setGravity(Gravity.CENTER_HORIZONTAL);
		layoutContent.setPadding(Translator.dptopx(20), Translator.dptopx(20), Translator.dptopx(20), Translator.dptopx(20));
		layoutContent.setBackgroundDrawable(Translator.getButtonDraw(true, Color.parseColor("#F4F4F4"), Color.parseColor("#F4F4F4")));
		bigLayout.addView(layoutContent);
		
		// 簡訊驗證碼 TextView
		RelativeLayout.LayoutParams smsTextLayoutPara = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		smsTextLayoutPara.addRule(RelativeLayout.CENTER_HORIZONTAL);
		TextView smsTextText = new TextView(this);
		smsTextText.setLayoutParams(smsTextLayoutPara);
		smsTextText.setId(smsTextId);
		smsTextText.setTextColor(Color.parseColor("#2c2c2c"));
		
		smsTextText.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,14);
		
		smsTextText.setText("輸入您的驗證碼");
		layoutContent.addView(smsTextText);
		
		//
		//   簡訊驗證碼 編輯框
		RelativeLayout.LayoutParams confirmNumberLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Translator.sptopx(36));
		confirmNumberLayoutParams.setMargins(0, Translator.dptopx(20), 0, 0);
		confirmNumberLayoutParams.addRule(RelativeLayout.BELOW, smsTextId);
		confirmNumber = new EditText(this);
		confirmNumber.setCursorVisible(true);
		confirmNumber.setFocusable(allowKeyAuthCode);
		confirmNumber.setId(confirmNumberId);
		Translator.setCursorDrawableColor(confirmNumber, Color.BLACK);
		confirmNumber.setBackgroundDrawable(Translator.getEditTextDraw(true));
		
		confirmNumber.setLayoutParams(confirmNumberLayoutParams);
		confirmNumber.setTextColor(Color.parseColor("#2c2c2c"));
		
		confirmNumber.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,16);
		
		confirmNumber.setPadding(Translator.dptopx(5), 0, 0, 0);
		confirmNumber.setIncludeFontPadding(false);
		confirmNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		// Caps input at four characters, the same length the watcher requires before enabling the
		// send button.
		confirmNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		// Changes only the keyboard type to a numeric pad, leaving the key listener set by the
		// phone input type above in place.
		confirmNumber.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		confirmNumber.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {				
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// For example, typing the fourth digit of "1234" enables the button and darkens
				// its text; deleting one digit greys it and disables it again.
				if (confirmNumber.getText().length() == 4){
					confirmSMSButton.setEnabled(true);
					confirmSMSButton.setTextColor(Color.parseColor("#363636"));
				}else{
					confirmSMSButton.setTextColor(Color.parseColor("#A7A7A7"));
					confirmSMSButton.setEnabled(false);
				}				
			}
		});
		layoutContent.addView(confirmNumber);
		
		// 送出按鈕
		RelativeLayout.LayoutParams confirmSMSButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		confirmSMSButtonLayoutParams.addRule(RelativeLayout.BELOW, confirmNumberId);
		confirmSMSButtonLayoutParams.setMargins(0, Translator.dptopx(20), 0, 0);
		
		confirmSMSButton = Translator.createButton(this, "送出", confirmSMSButtonLayoutParams, confirmSMSButtonId, Color.parseColor("#f7e235"), Color.parseColor("#eebd2c"));
		confirmSMSButton.setTextColor(Color.parseColor("#A7A7A7"));
		confirmSMSButton.setEnabled(false);
		confirmSMSButton.setOnClickListener(onClickListener);		
		layoutContent.addView(confirmSMSButton);
		
		//無法收到問題	
		RelativeLayout.LayoutParams regionLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		regionLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The help text is added to the outer layout and pinned to its bottom, not placed inside
		// the content card.
		regionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		regionLayoutParams.setMargins(Translator.dptopx(60), 0, Translator.dptopx(60), Translator.dptopx(20));
		
		TextView inputErrorText = new TextView(this);
		inputErrorText.setLayoutParams(regionLayoutParams);
		inputErrorText.setTextColor(Color.parseColor("#2c2c2c"));
		
		inputErrorText.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,14);
		
		inputErrorText.setText("若於30秒內未收到簡訊驗證碼，請返回上一頁重新發送驗證碼");
		bigLayout.addView(inputErrorText);
		

		setContentView(bigLayout);
		
	}	
	
	OnClickListener onClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The button is disabled before sending so a second tap cannot start another request;
			// the callback enables it again when a response arrives.
			confirmSMSButton.setTextColor(Color.parseColor("#A7A7A7"));
        	confirmSMSButton.setEnabled(false);
	    
		    // If a dialog from an earlier send is still showing, it is reused rather than a second
		    // one being stacked on top.
		    if(progress == null)
		    	progress = ProgressDialog.show(VerifySmsActivity.this, "", "Wait", true);
				String code = confirmNumber.getText().toString();
				TWMSession session = TWMSession.getActiveSession();
				String serverUrl = session.getServerUrl();
				// The response is delivered to requestCallBack, tagged with VERIFY_SMS as its
				// behavior.
				Request request = Request.newPostRequest(session, serverUrl,RequestBehavior.VERIFY_SMS , requestCallBack);
				Bundle bundle = new Bundle();
				bundle.putString("code", code);
				bundle.putString("phoneNumber", phoneNumber);
				request.setParameters(bundle);
				request.startRequest();
		}
	};
	
	Callback requestCallBack = new Callback(){
		@Override
		public void onCompleted(final Response response,final Behavior behavior) {
			// The request callback may arrive off the UI thread, so dialog and view updates are
			// posted to the main looper through mHandler; once the screen is gone it is null and
			// the answer is dropped.
			Handler handler = mHandler;
			if (handler == null) {
				return;
			}
			handler.post(new Runnable(){
				@Override
				public void run() {
					try{
						
						if(progress != null){
							progress.dismiss();
							progress = null;
						}
						// Re-enabled on every response, error or not, so the user can try again.
						confirmSMSButton.setEnabled(true);
						confirmSMSButton.setTextColor(Color.parseColor("#363636"));
						if( response.getError() != null){
							LoginUtils.showAlert(VerifySmsActivity.this, "Connect Error" , response.getError().getMessage());
							return;
						}
						RequestBehavior requestBehavior = (RequestBehavior) behavior;
						// Using nextValue lets a reply that is not a JSON object, such as an array
						// or a bare string, fall through to the generic check-your-code alert
						// instead of throwing.
						JSONTokener jsonTokener = new JSONTokener(response.getRawResponse());
						Object obj = jsonTokener.nextValue();
						if(obj instanceof JSONObject){
							JSONObject json = new JSONObject(obj.toString());
							// The "returnCode" string is mapped to a ReturnCode constant; any
							// value other than OK shows the server's returnDesc text.
							ReturnCode returnCode = EnumUtils.getEnumByValue(
									ReturnCode.class, 
									json.getString("returnCode"));		
							if(returnCode != ReturnCode.OK){								
								LoginUtils.showAlert(VerifySmsActivity.this, "認證錯誤",json.getString("returnDesc"));
								return;
							}
							// Only VERIFY_SMS is handled; any other behavior falls through to the
							// generic alert below.
							switch(requestBehavior){
							case VERIFY_SMS:
								UserInfo userInfo = new UserInfo(
										json.getString("userId"),json.getString("userName"),json.getString("identityId"));
								AuthCode authCode = new AuthCode(
										json.getString("authCode"));
								
								TWMSession session = TWMSession.getActiveSession();
								final CachingOperator authCodeCachingOperator =  session.getAuthCodeCachingOperator();
								final CachingOperator userInfoCachingOperator = session.getUserInfoCachingOperator();
								// Both caches are written before the session reloads, so the
								// reloads pick up the values just saved.
								authCodeCachingOperator.save(authCode.toCacheBundle());
								userInfoCachingOperator.save(userInfo.toCacheBundle());
								session.reloadAuthCode();
								session.reloadUserInfo();
								VerifySmsActivity.this.setResult(RESULT_OK );			
								VerifySmsActivity.this.finish();
								return;
							default:	
							}
						}					
						LoginUtils.showAlert(VerifySmsActivity.this, "認證錯誤","請確認驗證碼");
						
					}catch (JSONException e) {
						// A missing key such as userId or authCode raises JSONException, which
						// shows a format-error alert instead of finishing the screen.
						L.e(e.getMessage(), e);
						LoginUtils.showAlert(VerifySmsActivity.this, "格式錯誤",e.getMessage());
					}catch (Exception e) {
						L.e(e.getMessage(), e);
						LoginUtils.showAlert(VerifySmsActivity.this, "Exception" , e.getMessage());
					}
				}
			});
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();		
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed before super.onDestroy so it does not stay attached to a window
		// that is going away.
		if(progress != null){
			progress.dismiss();
			progress = null;
		}
		super.onDestroy();
		removeSmsReceiver();
		// mHandler is cleared after the listener is removed, with what it still had to run; a
		// response arriving after this is dropped.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * 收簡靈波器
	 */
	private SMSReceiver.GetMessageResponseListener getMessageResponseListener = new SMSReceiver.GetMessageResponseListener(){        	
    	@Override
		public void onReceiverMessage(String msisdn, final String message) {
    		L.d("incomming msisdn:" + msisdn);
    		// Only messages whose sender contains this fixed number are used; messages from any
    		// other sender are ignored.
    		if( msisdn != null && msisdn.indexOf("0900123456") >=0 ){
    			// Posted to the main thread because the runnable updates views and clicks the
    			// button.
    			mHandler.post(new Runnable(){
					@Override
					public void run() {
						if(message == null || message.length() < 4){ return;}
						// 驗證碼為 ": " 之後的四碼
						int s = message.indexOf(": ");
						
						// For example, in "code: 5821" the separator is at index 4, so the message
						// needs at least 10 characters and substring(6, 10) gives "5821"; s <= 0
						// rejects a missing separator or one at the very start.
						if(s <= 0 || message.length() < (s + 6) ){  return;}
						String strCode = message.substring(s  + 2 , s + 6);
						// setText fires the text watcher, which enables the button once four
						// characters are present, before performClick sends the request through
						// onClickListener.
						confirmNumber.setText(strCode);
						confirmSMSButton.performClick();     
						confirmSMSButton.requestFocus();
			        	confirmSMSButton.setPressed(true);
			        	// After the automatic send, the button stays greyed and disabled until the
			        	// callback enables it again.
			        	confirmSMSButton.setEnabled(false);
			        	confirmSMSButton.setTextColor(Color.parseColor("#A7A7A7"));
					}
				});
        	}

   	}	
    };
	
    /**
     * A registration failure is only logged; the screen still accepts a typed code when
     * allowKeyAuthCode is true.
     */
    private void addSmsReceiver(){
    	try{
    		L.d("addSmsReceiver");
			SMSReceiver.addListener(getApplicationContext(),getMessageResponseListener);
		}catch (Exception e) {
			L.e(e.getMessage(), e);
		}
    }
    /**
     * Called from onDestroy; any failure here is only logged, so the rest of onDestroy still runs.
     */
    private void removeSmsReceiver(){
    	try{
    		L.d("removeSmsReceiver");
    		SMSReceiver.removeListener(getApplicationContext(),getMessageResponseListener);
    	}catch (Exception e) {
			L.e(e.getMessage(), e);
		}
    }

}
