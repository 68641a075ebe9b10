/*
 * Shows a server-supplied announcement in a dialog whose size is scaled from a 1920x1080 design
 * grid to the real display. The constructor measures the screen and builds the empty dialog. When
 * an app id is given, it also asks ConnectUjetServer for advertising. The listener's
 * onAdSwitchResult stores the post title and HTML body, then calls showAnnouncementView on the UI
 * thread. showAnnouncementView rebuilds the dialog content from those two fields each time, and
 * close dismisses it. A caller-supplied click listener, if any, takes over both the close button
 * and the Back key.
 */
package com.lorbemex.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lorbemex.payment.MyWebChromeClient;

public class Announcement {

	private ConnectUjetServer connect;
	private Activity activity;
	private DisplayMetrics myDisplayMetrics;
	private Dialog dialog;
	/**
	 * Scale factors from design units to pixels: each is the display size on that axis divided by
	 * the reference 1920 or 1080, paired so the longer side maps to 1920.
	 */
	float WRate, HRate;
	/**
	 * Holds an ordinal of UjetLoginActivity.EnumOrientationType, compared again in
	 * showAnnouncementView to pick the panel shape.
	 */
	private int orientationType;
	private RelativeLayout dialog_c;
	private View.OnClickListener onClickListener;
	/**
	 * Filled in by onAdSwitchResult before showAnnouncementView reads them; postValue is rendered
	 * as HTML in the web view.
	 */
	private String postTitle, postValue;

	public Announcement(Activity activity, String SDK_APPID, View.OnClickListener onClickListener) {
		this.activity = activity;
		this.onClickListener = onClickListener;
		myDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(myDisplayMetrics);

		// Example: a 1280x720 landscape screen gives WRate = 1280/1920 ≈ 0.667 and HRate =
		// 720/1080 ≈ 0.667, so every design length shrinks to two thirds. A square screen falls
		// into the portrait branch.
		if (myDisplayMetrics.widthPixels > myDisplayMetrics.heightPixels) {
			WRate = myDisplayMetrics.widthPixels / 1920f;
			HRate = myDisplayMetrics.heightPixels / 1080f;
			orientationType = UjetLoginActivity.EnumOrientationType.landscape.ordinal();
		} else {
			WRate = myDisplayMetrics.widthPixels / 1080f;
			HRate = myDisplayMetrics.heightPixels / 1920f;
			orientationType = UjetLoginActivity.EnumOrientationType.portrait.ordinal();
		}

		dialog = new Dialog(activity,
				Utilities.getStyleID(this.activity,"MyDialog"));

		dialog.setContentView(Utilities.getLayoutID(this.activity,"pwd_dialog_layout"));

		dialog_c = (RelativeLayout) dialog
		.findViewById(Utilities.getItemID(this.activity,"mainLayout"));

		dialog_c.setBackgroundResource(Utilities.getDrawableID(this.activity,"drarilio_announcecmet_dialog"));

		// Every key event is consumed by returning true, so Back never cancels the dialog by
		// itself; Back instead goes to the caller's listener with a null view, or closes the
		// dialog when no listener was given.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (Announcement.this.onClickListener != null) {
						Announcement.this.onClickListener.onClick(null);
					} else {
						close();
					}
				}
				return true;
			}
		});

		// With a null or empty app id no request is made, so the announcement only appears if
		// showAnnouncementView is called directly.
		if (SDK_APPID != null && !SDK_APPID.isEmpty()) {
			connect = new ConnectUjetServer(this.activity);
			connect.setOnCompleteListener(onCompleteListener);
			connect.getSDKAdvertising(SDK_APPID);

		}
	}

	/**
	 * Only onAdSwitchResult acts: it keeps postTitle and postValue, ignores its other arguments,
	 * and moves to the UI thread because the dialog's views must be built there.
	 */
	OnCompleteListener onCompleteListener = new OnCompleteListener() {

		@Override
		public void onLoginSuccess(UjetUser ujet_user, String tieacc,
				String isTie64, String isNewUser) {

		}

		@Override
		public void onFastSignUpSuccess(String createAccount,
				String createPassword, UjetUser ujet_user) {

		}

		@Override
		public void onSignUpSuccess(String u_account, String u_password) {

		}

		@Override
		public void onFacebookSuccess(UjetUser.User user) {

		}

		@Override
		public void onForgetPwdResult(String msg) {

		}

		@Override
		public void onChangeDataResult(int result, String msg) {

		}

		@Override
		public void onChangePwdResult(int result, String msg,
				String ujet_hashcode) {

		}

		@Override
		public void onChangeAllDataResult(int result, String msg,
				String ujet_hashcode) {

		}

		@Override
		public void onActivityStrResult(String[][] msgArray) {

		}

		@Override
		public void onActivityICON() {

		}

		@Override
		public void onGetSDKBg(int result, String msg, String path) {

		}

		@Override
		public void onError(ConnectUjetServer.ConnectError connectError) {

		}

		@Override
		public void onTieAccResult(int result, String msg) {

		}

		@Override
		public void onAdSwitchResult(int result, String txt, String pic,
				final int postSwitch, final String postValue, final String postTitle) {

				Announcement.this.postTitle = postTitle;
				Announcement.this.postValue = postValue;
				Announcement.this.activity.runOnUiThread(new Runnable() {
					public void run() {
						showAnnouncementView();
					}
				});
		}

		@Override
		public void onOpenTrade(boolean result) {

		}

		@Override
		public void onUpdateCreditsSuccess(UjetUser.User userData) {

		}

	};

	public void showAnnouncementView() {
		if(dialog == null || dialog_c == null){
			Log.e(this.toString(), "Calling this method without building announcement dialog first");
		}
		// Clearing the panel first lets this method run more than once without stacking duplicate
		// views.
		dialog_c.removeAllViews();
		// Fixed ids give the child views identities that RelativeLayout rules such as BELOW can
		// refer to.
		final int announcementStr = 0x9011;
		final int closeLayout = 0x202;
		final int shadowLayout = 0x917;
		final int announcementWebView = 0x9018;

		int layoutWidth,layoutHeight;
		// Landscape example with the factors above: the panel is (int)(1280*0.667) = 853 by
		// (int)(900*0.667) = 600 pixels; portrait swaps the 1280 and 900 design lengths.
		if(this.orientationType == UjetLoginActivity.EnumOrientationType.landscape.ordinal()){
			layoutWidth = (int)(1280*WRate);
			layoutHeight = (int)(900*HRate);
		}else{
			layoutWidth = (int)(900*WRate);
			layoutHeight = (int)(1280*HRate);
		}

		dialog_c.getLayoutParams().width = layoutWidth;
		dialog_c.getLayoutParams().height = layoutHeight;
		dialog_c.setBackgroundResource(Utilities.getDrawableID(activity,"drarilio_announcecmet_dialog"));

		dialog.setCanceledOnTouchOutside(false);
		CustomTextView postTitleStr = new CustomTextView(activity, myDisplayMetrics.density);
		postTitleStr.setId(announcementStr);
		postTitleStr.setTextColor(Color.WHITE);
		postTitleStr.setText(postTitle);
		postTitleStr.setGravity(Gravity.CENTER_HORIZONTAL);
		postTitleStr.setViewSizeForHeight(postTitle , (int)(80*HRate));

		RelativeLayout.LayoutParams titleStrLP = new RelativeLayout.LayoutParams(layoutWidth,
				(int)(100*HRate));
		titleStrLP.setMargins(0, (int)(10*WRate), 0, 0);
		dialog_c.addView(postTitleStr, titleStrLP);

		// The grey box is 80 design units narrower and 176 shorter than the panel. The web view
		// added next is 88 and 184 smaller, centred, with a 4-unit top margin. It therefore sits
		// on top of the box, leaving a 4-unit grey frame on every side.
		RelativeLayout shadow_layout = new RelativeLayout(activity);
		shadow_layout.setId(shadowLayout);
		shadow_layout.setBackgroundColor(Color.LTGRAY);
		RelativeLayout.LayoutParams shadow_layoutLP = new RelativeLayout.LayoutParams(layoutWidth-(int)(80*WRate),
				layoutHeight-(int)(176*HRate));
		shadow_layoutLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		shadow_layoutLP.addRule(RelativeLayout.BELOW, postTitleStr.getId());
		dialog_c.addView(shadow_layout,shadow_layoutLP);

		WebView web = new WebView(activity);
		web.setId(announcementWebView);
		WebSettings webSetting = web.getSettings();
		webSetting.setJavaScriptEnabled(true);
		// With multiple windows enabled, requests from the page to open new windows are passed to
		// MyWebChromeClient.
		webSetting.setSupportMultipleWindows(true);
		webSetting.setSupportZoom(true);
		web.setWebChromeClient(new MyWebChromeClient());
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		web.setHorizontalScrollBarEnabled(false);
		// Back is left unhandled here by returning false, while every other key that reaches the
		// web view is consumed.
		web.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					return false;
				}

				return true;
			}
		});

		web.setWebViewClient(new WebViewClient() {
			// Links load inside this same web view; returning true tells WebView the navigation
			// was handled here.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (view != null) {
					view.loadUrl(url);
				}
				return true;
			}
		});

		web.loadDataWithBaseURL("", this.postValue, "text/html", "UTF-8", "");

		RelativeLayout.LayoutParams webLP = new RelativeLayout.LayoutParams((layoutWidth-(int)(88*WRate)),
				layoutHeight-(int)(184*HRate));
		webLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		webLP.setMargins(0, (int)(4*HRate), 0, 0);
		webLP.addRule(RelativeLayout.BELOW,postTitleStr.getId());
		dialog_c.addView(web, webLP);

		RelativeLayout enterLayout = new RelativeLayout(activity);
		enterLayout.setId(closeLayout);
		enterLayout.setBackgroundResource(Utilities.getDrawableID(activity,"drarilio_close_button"));
		// The close button uses HRate for both sides so it stays square, and is pinned to the
		// top-right corner with WRate-scaled margins.
		RelativeLayout.LayoutParams enterLayoutLP = new RelativeLayout.LayoutParams(
				(int)(100 * HRate), (int)(100 * HRate));
		enterLayoutLP.setMargins(0, (int)(10 * WRate), (int)(10 * WRate), 0);
		enterLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		dialog_c.addView(enterLayout, enterLayoutLP);
		if (onClickListener != null) {
			enterLayout.setOnClickListener(onClickListener);
		} else {
			enterLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					close();
				}
			});
		}

		// show is skipped when the dialog is already visible, so a rebuild just replaces its
		// content.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}

	}

	/**
	 * Dismisses only a showing dialog, so calling it twice or before showing does nothing.
	 */
	public void close() {
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
}
