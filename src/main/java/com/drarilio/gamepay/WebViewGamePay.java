/*
 * Shows a payment page in a WebView added to the caller's layout and reports its outcome to a
 * GamePayNotifyListener. createWebView must run first. It builds the WebView, registers
 * javaScriptObj under the given JavaScript name, sets up link and page-finish handling, and adds
 * the view. postUrl then posts the query to the payment URL. Page script reports the result by
 * calling result, and loading about:blank removes the view from the layout.
 */
package com.drarilio.gamepay;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lorbemex.login.Utilities;
import com.lorbemex.payment.MyWebChromeClient;
import com.lorbemex.util.CustomProgressDialog;

import org.apache.http.util.EncodingUtils;

public class WebViewGamePay{
    private WebView webView;
	private Activity activity;
	private RelativeLayout pageLayout;

	/**
	 * Created on the first link followed and then reused. It is shown for in-page navigations
	 * only, so the first load from postUrl shows no dialog.
	 */
	private CustomProgressDialog progressDialog;
	private GamePayNotifyListener gamePayNotifyListener;

	public  WebViewGamePay(Activity activity,GamePayNotifyListener gamePayNotifyListener) {
		this.activity = activity;
		this.gamePayNotifyListener = gamePayNotifyListener;
	}

	public WebViewGamePay createWebView(RelativeLayout pageLayout,String interfaceName) {
		this.pageLayout = pageLayout;
		this.webView = new WebView(activity);
	   
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new MyWebChromeClient());
		// Page script can reach javaScriptObj under interfaceName, but only through its
		// @JavascriptInterface method.
		webView.addJavascriptInterface(new javaScriptObj(), interfaceName);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {	

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(view != null) {
					if(progressDialog == null) {
						progressDialog = new CustomProgressDialog(activity, Utilities.getStyleID(activity, "CommProgressDialog"));
						// Not cancelable, so only onPageFinished can close it.
						progressDialog.setCancelable(false);
					}

					if(!progressDialog.isShowing()) {
						progressDialog.show();
					}		  
					// Loads the link in this same view and returns true, so the WebView does not
					// handle the navigation itself.
					view.loadUrl(url); 	
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}						  			  
				// Reaching about:blank, compared ignoring case, is the signal to close, so the
				// WebView is taken out of pageLayout.
				if(url.equalsIgnoreCase("about:blank")){
					WebViewGamePay.this.pageLayout.removeView(webView);
				}
			}
		});
		addView();
		return this;
	}

	public class javaScriptObj 
	{
		@JavascriptInterface	 
		public void result(String code, String orderId) {			 
			// Only code "1", compared ignoring case, counts as success. Any other value gives
			// ERROR, and a null code throws before any notify.
			if(code.equalsIgnoreCase("1")){
				gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.SUCCESS);
			}else{
				gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.ERROR);
			}			
		}	 

	} 	

	private void addView(){

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a landscape screen 720 pixels high gives 880 * 720 / 1080 = 586.67, which
		// the cast cuts to 586. A portrait height of 1280 gives 1146.
		float screenHeight = dm.heightPixels; 
		RelativeLayout.LayoutParams myWebViewParams;

		// 880 of a 1080 design height in landscape, 1720 of 1920 in portrait, scaled to the screen.
		if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			   myWebViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(880 * screenHeight / 1080));
		else   myWebViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(1720 * screenHeight / 1920));
	  	
		pageLayout.addView(webView, myWebViewParams);  
	}

	public void postUrl(String query) {	
		
		// If createWebView was never called there is no view, so the listener gets ERROR.
		// Otherwise the query goes as UTF-8 bytes in a POST body to the URL held by PaymentInfo.
		if(webView != null)
				webView.postUrl(PaymentInfo.getInstance().getWebViewUrl(), EncodingUtils.getBytes(query, "UTF-8")); 	
		else	gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.ERROR);	
	}	
}
