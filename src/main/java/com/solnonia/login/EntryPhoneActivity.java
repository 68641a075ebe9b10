/*
 * Lets a user enter a ten-digit phone number, accept the service terms and request an SMS code,
 * then hands off to the SMS verification screen. onCreate builds the screen in code only when the
 * active session has a pending authorization request; otherwise it finishes at once. Send posts an
 * ENTRY_PHONE request whose callback runs on mHandler. On an OK reply, the callback starts
 * VerifySmsActivity for result. A RESULT_OK back marks the activity verified and reports login
 * success to the session. Leaving unverified resets the request's verify type to NONE and reports
 * a LOGIN result from onDestroy.
 */
package com.solnonia.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.solnonia.login.constant.Behavior;
import com.solnonia.login.constant.ErrMsg;
import com.solnonia.login.constant.IdentityType;
import com.solnonia.login.constant.RequestBehavior;
import com.solnonia.login.constant.RequestCode;
import com.solnonia.login.constant.ReturnCode;
import com.solnonia.login.constant.Translator;
import com.solnonia.login.utils.EnumUtils;
import com.solnonia.login.utils.L;
import com.solnonia.login.utils.LoginUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EntryPhoneActivity extends Activity
{
	private EditText phoneText;
	private Button sendSMSButton;
	private CheckBox agreeBox;
	private TextView linkText;
	private WebDialog agreeDialog;
	private ProgressDialog progress;
	private Handler mHandler;

	/**
	 * These fixed view ids anchor the RelativeLayout rules below, such as BELOW and RIGHT_OF. They
	 * only need to be distinct within this layout.
	 */
	private int nameTextId = 1, entryTextId = 2, phoneEditId = 3, contentLayoutId = 4, agreeTextId = 5, agreeBoxId = 6, sendSMSId = 7, toolBarId = 8, bonusTextId = 9, taiwanTextId = 10;
	/**
	 * Set only when VerifySmsActivity returns RESULT_OK. onDestroy checks it to decide whether to
	 * report an unverified exit to the session.
	 */
	private boolean verified = false;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(LoginUtils.getScreenOrientation(this));
		// Created on the main thread in onCreate, so anything posted to it, the reply handling and
		// the terms dialog, runs on the UI thread.
		this.mHandler = new Handler();
		// With no pending request there is nothing to verify, so no view is built. onDestroy still
		// runs afterwards and takes its unverified branch.
		if (TWMSession.getActiveSession().getPendingARequest() == null)
			finish();
		else
			initView();
	}

	private void initView()
	{
		// Must come before setContentView, which is called at the end of this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		// The launching intent must carry userName, because its length bounds the coloured span
		// below.
		String userName = intent.getStringExtra("userName");
		ScrollView scrollView = Translator.createScrollView(this);
		RelativeLayout mainLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(mainLayoutParams);
		scrollView.addView(mainLayout);
		mainLayout.addView(Translator.createToolBarView(this, "驗證門號", toolBarId));
		// 選取歡迎語
		RelativeLayout.LayoutParams nameTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		nameTextParams.addRule(RelativeLayout.ALIGN_LEFT);
		nameTextParams.addRule(RelativeLayout.BELOW, toolBarId);
		nameTextParams.setMargins(Translator.dptopx(20), Translator.dptopx(20), Translator.dptopx(20), 0);
		TextView nameTextView = new TextView(this);
		nameTextView.setLayoutParams(nameTextParams);
		nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		nameTextView.setId(nameTextId);
		nameTextView.setTextColor(Color.parseColor("#2c2c2c"));
		nameTextView.setText(userName + " 您好，", BufferType.SPANNABLE);
		Spannable nameSpan = ((Spannable) nameTextView.getText());
		// Only the name is coloured blue. A four-character name covers indices 0 to 3, and the
		// greeting after it keeps the base colour.
		int start = 0;
		int end = start + userName.length();
		nameSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#3578ff")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mainLayout.addView(nameTextView);

		RelativeLayout.LayoutParams bonusTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bonusTextParams.addRule(RelativeLayout.ALIGN_LEFT);
		bonusTextParams.addRule(RelativeLayout.BELOW, nameTextId);
		bonusTextParams.setMargins(Translator.dptopx(20), 0, Translator.dptopx(20), 0);
		TextView bonusTextView = new TextView(this);
		bonusTextView.setLayoutParams(bonusTextParams);
		bonusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		bonusTextView.setId(bonusTextId);
		bonusTextView.setTextColor(Color.parseColor("#2c2c2c"));
		// 設置行間距和前一行的倍數
		bonusTextView.setLineSpacing(0f, 1.2f);
		bonusTextView.setText("輸入您的門號，系統將以簡訊發送驗證碼，註冊成功，即可獲得紅利。", BufferType.SPANNABLE);
		mainLayout.addView(bonusTextView);

		// 主Layout
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentLayoutParams.addRule(RelativeLayout.BELOW, bonusTextId);
		RelativeLayout contentLayout = new RelativeLayout(this);
		// 設置ID
		contentLayout.setId(contentLayoutId);
		contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Set Margins
		contentLayoutParams.setMargins(Translator.dptopx(20), Translator.dptopx(20), Translator.dptopx(20), 0);
		contentLayout.setLayoutParams(contentLayoutParams);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// 內補
		contentLayout.setPadding(Translator.dptopx(20), Translator.dptopx(20), Translator.dptopx(20), Translator.dptopx(20));
		// 要使欄位無法自取得焦點
		contentLayout.setFocusable(true);
		// Together these let the container take focus instead of the phone field.
		contentLayout.setFocusableInTouchMode(true);
		contentLayout.setBackgroundDrawable(Translator.getButtonDraw(true, Color.parseColor("#F4F4F4"), Color.parseColor("#F4F4F4")));
		mainLayout.addView(contentLayout);

		// 電話號碼
		FrameLayout.LayoutParams phoneEditParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Translator.sptopx(36));
		phoneText = new EditText(this);
		// Editx啟用游標
		phoneText.setCursorVisible(true);
		phoneText.setId(phoneEditId);
		// 設置游標顏色
		Translator.setCursorDrawableColor(phoneText, Color.BLACK);
		 phoneText.setBackgroundDrawable(Translator.getEditTextDraw(true));
		phoneText.setLayoutParams(phoneEditParams);
		phoneText.setTextColor(Color.parseColor("#363636"));
		phoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		phoneText.setHint("請輸入電話號碼");
		phoneText.setHintTextColor(Color.parseColor("#A7A7A7"));
		phoneText.setPadding(Translator.dptopx(5), 0, 0, 0);
		phoneText.setIncludeFontPadding(false);
		phoneText.setInputType(EditorInfo.TYPE_CLASS_PHONE);
		// The ten-character cap pairs with the send handler's length check, so a typed number is
		// either too short or exactly the accepted length.
		InputFilter.LengthFilter filter = new InputFilter.LengthFilter(10);
		phoneText.setFilters(new InputFilter[] { filter });
		// Called after setInputType, this changes only the input type reported to the soft
		// keyboard, asking for a number pad. The phone key listener set above stays in place.
		phoneText.setRawInputType(EditorInfo.TYPE_CLASS_NUMBER);
		contentLayout.addView(phoneText);

		// 請提醒
		RelativeLayout.LayoutParams entryTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		entryTextParams.addRule(RelativeLayout.BELOW, phoneEditId);
		entryTextParams.setMargins(0, Translator.dptopx(20), 0, 0);
		TextView entryTextView = new TextView(this);
		entryTextView.setLayoutParams(entryTextParams);
		entryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		entryTextView.setId(entryTextId);
		entryTextView.setTextColor(Color.parseColor("#2c2c2c"));
		entryTextView.setText("★貼心小提醒");
		contentLayout.addView(entryTextView);

		// 門號綁定說明
		RelativeLayout.LayoutParams taiwanTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		taiwanTextParams.addRule(RelativeLayout.BELOW, entryTextId);
		taiwanTextParams.setMargins(0, 0, 0, 0);
		TextView taiwanTextView = new TextView(this);
		taiwanTextView.setLayoutParams(taiwanTextParams);
		taiwanTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		taiwanTextView.setId(taiwanTextId);
		taiwanTextView.setTextColor(Color.parseColor("#2c2c2c"));
		taiwanTextView.setLineSpacing(0f, 1.2f);
		String bindingText = "一門號僅能綁定一次天天賺會員，若您有台灣大哥大門號建議回上一頁，";
		taiwanTextView.setText(bindingText + "請以<台灣大哥大>登入，才能享電信帳單折抵！", BufferType.SPANNABLE);
		Spannable span = ((Spannable) taiwanTextView.getText());
		start = 0;
		// The span covers just bindingText, and it uses the same colour as the view's base text.
		end = start + bindingText.length();
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#2c2c2c")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		contentLayout.addView(taiwanTextView);

		RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		checkBoxParams.addRule(RelativeLayout.BELOW, taiwanTextId);
		agreeBox = new CheckBox(this);
		agreeBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		agreeBox.setTextColor(Color.parseColor("#2c2c2c"));
		agreeBox.setText("我同意本服務");
		agreeBox.setId(agreeBoxId);
		agreeBox.setLayoutParams(checkBoxParams);
		// Ticking the box is the only way the shown code enables the send button, which starts
		// disabled. Unticking disables it and greys it out again.
		agreeBox.setOnClickListener(new OnClickListener()
			{

				public void onClick(View v)
				{
					if (((CheckBox) v).isChecked())
					{
						sendSMSButton.setEnabled(true);
						sendSMSButton.setTextColor(Color.parseColor("#363636"));
					} else
					{
						sendSMSButton.setEnabled(false);
						sendSMSButton.setTextColor(Color.parseColor("#A7A7A7"));
					}

				}
			});
		contentLayout.addView(agreeBox);

		// 使用條款與隱私政策
		RelativeLayout.LayoutParams agreeTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		agreeTextParams.addRule(RelativeLayout.RIGHT_OF, agreeBoxId);
		agreeTextParams.addRule(RelativeLayout.ALIGN_BASELINE, agreeBoxId);
		agreeTextParams.setMargins(Translator.dptopx(1), 0, 0, 0);
		linkText = new TextView(this);
		linkText.setLayoutParams(agreeTextParams);
		linkText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		linkText.setId(agreeTextId);
		linkText.setTextColor(Color.parseColor("#3578ff"));
		linkText.setText(Html.fromHtml("<u>使用條款與隱私政策</u>"));
		// Tapping the underlined text opens the terms page in a WebDialog through openWebDialog.
		linkText.setOnClickListener(new OnClickListener()
			{

				public void onClick(View v)
				{
					openWebDialog();

				}
			});
		contentLayout.addView(linkText);

		// 送出
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Placed below the checkbox rather than the link text, so the button's position depends
		// only on the checkbox row.
		buttonLayoutParams.addRule(RelativeLayout.BELOW, agreeBoxId);
		buttonLayoutParams.setMargins(0, Translator.dptopx(20), 0, 0);
		sendSMSButton = Translator.createButton(this, "送出", buttonLayoutParams, sendSMSId, Color.parseColor("#f7e235"), Color.parseColor("#eebd2c"));
		sendSMSButton.setTextColor(Color.parseColor("#A7A7A7"));
		sendSMSButton.setEnabled(false);
		sendSMSButton.setOnClickListener(new OnClickListener()
			{

				public void onClick(View v)
				{
					String phone_number = phoneText.getText().toString();
					// Exactly ten characters are required. A nine-digit entry such as 091234567
					// shows the alert and sends nothing.
					if (phone_number.length() != 10)
					{
						LoginUtils.showAlert(EntryPhoneActivity.this, "輸入錯誤", ErrMsg.ENTRY_CORRECT_NUMBER);
					} else
					{
						// Reuses an open progress dialog rather than stacking a second one. Both
						// the reply callback and onDestroy dismiss it and set it to null.
						if (progress == null)
							progress = ProgressDialog.show(EntryPhoneActivity.this, "", "Wait", true);
						// Disabled while the request is in flight so it cannot be sent twice. The
						// callback re-enables it whatever the outcome.
						sendSMSButton.setEnabled(false);
						TWMSession session = TWMSession.getActiveSession();
						// The request carries behavior ENTRY_PHONE, and the callback switches on
						// that value to choose the next screen.
						Request request = Request.newPostRequest(session, session.getServerUrl(), RequestBehavior.ENTRY_PHONE, requestCallBack);
						Bundle params = new Bundle();
						params.putString("phoneNumber", phone_number);
						request.setParameters(params);
						request.startRequest();
					}

				}
			});
		contentLayout.addView(sendSMSButton);
		setContentView(scrollView);

	}

	protected void onResume()
	{
		super.onResume();
	}

	protected void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as backing out of the SMS screen, clears the number and keeps
		// this screen open for another try.
		if (resultCode == Activity.RESULT_OK)
		{
			// Set before finish so that onDestroy skips its unverified branch. Success is then
			// reported to the session through runLoginSuccess.
			verified = true;
			L.d("Login verify success!!!");
			setResult(Activity.RESULT_OK);
			finish();
			TWMSession.getActiveSession().runLoginSuccess();
		} else
		{
			L.d("Login verify Cancel!!!");
			phoneText.setText("");
		}
	}

	private void openWebDialog()
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				// Loads the info/service page from the session's server URL with the session's
				// staging flag. setAllowBack lets the back key close it.
				agreeDialog = new WebDialog(EntryPhoneActivity.this, TWMSession.getActiveSession().getServerUrl(), "info/service", null, TWMSession.getActiveSession().isStaging(), android.R.style.Theme_Translucent_NoTitleBar, null);
				agreeDialog.setAllowBack(true);
				agreeDialog.show();
			}
		};
		LoginUtils.runWithHandler(mHandler, runnable);
	}

	public void onPause()
	{
		super.onPause();
	}

	public void onDestroy()
	{
		// Dismisses any progress dialog still showing, so it is not left attached to this
		// activity's window.
		if (progress != null)
		{
			progress.dismiss();
			progress = null;
		}
		super.onDestroy();
		if (!verified)
		{
			// On an unverified exit, the pending request's verify type is reset to NONE. The
			// session then gets a LOGIN request code with RESULT_OK and no data. When onCreate
			// finished early for lack of a request, the reset is skipped but the session call
			// still happens.
			if (TWMSession.getActiveSession().getPendingARequest() != null)
				TWMSession.getActiveSession().getPendingARequest().setVerifyType(IdentityType.NONE);
			TWMSession.getActiveSession().onActivityResult(this, RequestCode.LOGIN.getRequestCode(), Activity.RESULT_OK, null);
		}
	}

	/**
	 * The same callback serves every request started here. All of its work is posted to mHandler,
	 * so dialogs and views are touched only on the UI thread.
	 */
	Request.Callback requestCallBack = new Request.Callback()
	{

		public void onCompleted(final Response response, final Behavior behavior)
		{
			mHandler.post(new Runnable()
				{

					public void run()
					{
						try
						{
							// Closes the wait dialog and re-enables the button first, so the user
							// can retry after any error or failed reply.
							if (progress != null)
							{
								progress.dismiss();
								progress = null;
							}
							sendSMSButton.setEnabled(true);
							sendSMSButton.setTextColor(Color.parseColor("#363636"));
							if (response.getError() != null)
								LoginUtils.showAlert(EntryPhoneActivity.this, "Connection Error", response.getError().getMessage());
							else
							{
								RequestBehavior req_behavior = (RequestBehavior) behavior;
								// nextValue accepts any JSON value. A reply that parses but is not
								// an object skips the branch below and ends in the
								// RETURN_INFO_FAIL alert. Malformed text throws and reaches the
								// format alert.
								JSONTokener jt = new JSONTokener(response.getRawResponse());
								Object obj = jt.nextValue();
								if (obj instanceof JSONObject)
								{
									JSONObject json = new JSONObject(obj.toString());
									// The code is matched by its string value. A missing
									// returnCode throws JSONException, and any value other than OK
									// shows returnDesc and stops.
									ReturnCode returnCode = EnumUtils.getEnumByValue(ReturnCode.class, json.getString("returnCode"));
									if (returnCode != ReturnCode.OK)
									{
										LoginUtils.showAlert(EntryPhoneActivity.this, "簡訊錯誤", json.getString("returnDesc"));
										return;
									}
									else
									{
										boolean allowKeyAuthCode = false;
										// Optional field: if it is absent or null, the flag stays
										// false. It is passed on so the SMS screen knows whether
										// code entry is allowed.
										if (!json.isNull("allowKeyAuthCode"))
										{
											allowKeyAuthCode = json.getBoolean("allowKeyAuthCode");
										}
										switch (req_behavior)
										{
										case ENTRY_PHONE:
											// Passes the number as it reads in the field when the
											// reply arrives. The result comes back with the
											// VERIFY_SMS code and is handled in onActivityResult.
											Intent intent = new Intent(EntryPhoneActivity.this, VerifySmsActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("phoneNumber", phoneText.getText().toString());
											bundle.putBoolean("allowKeyAuthCode", allowKeyAuthCode);
											intent.putExtras(bundle);
											startActivityForResult(intent, RequestCode.VERIFY_SMS.getRequestCode());
											return;
										// Other behaviors break out of the switch and fall through
										// to the generic failure alert after the if block.
										default:
											break;
										}
									}
								}
								LoginUtils.showAlert(EntryPhoneActivity.this, "Connection Error", ErrMsg.RETURN_INFO_FAIL);
							}
						} catch (JSONException e)
						{
							L.e(e.getMessage(), e);
							LoginUtils.showAlert(EntryPhoneActivity.this, "格式錯誤", e.getMessage());
						} catch (Exception ex)
						{
							L.e(ex.getMessage(), ex);
							LoginUtils.showAlert(EntryPhoneActivity.this, "Exception", ex.getMessage());
						}
					}
				});
		}
	};

}
