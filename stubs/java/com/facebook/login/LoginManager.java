/*
 * Stand-in for the Facebook SDK (sign-in and share service): a login succeeds with a fresh token,
 * which the Graph stand-in takes as its seeded user, unless the person playing the user cancels
 * it (cancelNextLogin). The callback runs on the main thread.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
	private static final LoginManager INSTANCE = new LoginManager();

	/** The next login is cancelled, as a user closing the login page would. */
	public static volatile boolean cancelNextLogin;

	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The SDK reports logins only through the CallbackManager's onActivityResult; this stub
	 * ignores the manager.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
		final FacebookCallback<LoginResult> target = callback;
		final boolean cancel = cancelNextLogin;
		cancelNextLogin = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cancel) {
					target.onCancel();
					return;
				}
				AccessToken token = new AccessToken("fb-" + UUID.randomUUID());
				AccessToken.setCurrentAccessToken(token);
				target.onSuccess(new LoginResult(token, permissions));
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
