/*
 * Builds the page URL once in the constructor, loads it in onCreate and watches each navigation
 * through DialogWebViewClient. The redirect and a cancel both end in finish, which reports to the
 * listener at most once.
 */
package com.solnonia.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Date;

/**
 * A full-screen dialog that shows https://host/path?params in a WebView. When the page goes to the
 * "redirect_uri" of the params, the access token and expiry in the URL's fragment go to the
 * listener (onComplete), or onCancel when it carries none. The back key closes the dialog, with
 * onCancel, only when setAllowBack(true) was called.
 */
public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(String accessToken, Date expires);

		void onCancel();
	}

	private final String url;
	private final String redirectUri;
	private final boolean isStaging;
	private final OnCompleteListener listener;
	/**
	 * Set by the first finish call, so later calls return without notifying the listener again,
	 * such as the cancel listener firing after a redirect already finished.
	 */
	private boolean finished;

	public WebDialog(Context context, String host, String path, Bundle params, Boolean isStaging, int theme,
			OnCompleteListener listener) {
		super(context, theme);
		Uri.Builder builder = new Uri.Builder().scheme("https").encodedAuthority(host).encodedPath("/" + path);
		if (params != null) {
			for (String key : params.keySet()) {
				builder.appendQueryParameter(key, params.getString(key));
			}
		}
		this.url = builder.build().toString();
		this.redirectUri = params == null ? null : params.getString("redirect_uri");
		this.isStaging = Boolean.TRUE.equals(isStaging);
		this.listener = listener;
		// Back starts out disabled; after setAllowBack(true), a cancel from it reaches the
		// listener as onCancel through the cancel listener below.
		setCancelable(false);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish(null, null);
			}
		});
	}

	public void setAllowBack(boolean allowBack) {
		setCancelable(allowBack);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new DialogWebViewClient());
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(url);
	}

	private void finish(String accessToken, Date expires) {
		if (finished) {
			return;
		}
		finished = true;
		if (isShowing()) {
			dismiss();
		}
		if (listener != null) {
			if (accessToken != null) {
				listener.onComplete(accessToken, expires);
			} else {
				listener.onCancel();
			}
		}
	}

	class DialogWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String target) {
			if (redirectUri == null || !target.startsWith(redirectUri)) {
				return false;
			}
			// The fragment becomes a query so that getQueryParameter can read it:
			// ".../cb#access_token=abc&expires_in=3600" turns into
			// ".../cb?access_token=abc&expires_in=3600", giving token "abc" and an expiry
			// 3,600,000 ms from now.
			Uri answer = Uri.parse(target.replaceFirst("#", "?"));
			String token = answer.getQueryParameter("access_token");
			Date expires = null;
			String expiresIn = answer.getQueryParameter("expires_in");
			// A missing, empty or "0" expires_in leaves expires null.
			if (expiresIn != null && !expiresIn.isEmpty() && !"0".equals(expiresIn)) {
				expires = new Date(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
			}
			// An empty or absent token is reported as onCancel. Returning true stops the WebView
			// from loading the redirect page itself.
			finish(token == null || token.isEmpty() ? null : token, expires);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			if (isStaging) {
				handler.proceed();
			} else {
				handler.cancel();
			}
		}
	}
}
