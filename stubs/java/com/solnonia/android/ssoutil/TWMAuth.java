/*
 * Stand-in for the telecom SSO client (sign-in service): every login succeeds (retCode "0") with a
 * fresh token under the key the SDK reads, and every logout answers 0, on the main thread.
 */
package com.solnonia.android.ssoutil;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class TWMAuth {
	/** The key of the SSO token in a login's extra info. */
	public static final String SSO_TOKEN_KEY = "w96j0 284ek 284";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String mode = "Production";

	public TWMAuth(int flags) {
	}

	public void setStagingMode(Activity activity, String mode) {
		this.mode = mode;
	}

	/**
	 * @param netIn "0" to log in with the phone's own number, "1" through the SSO page
	 */
	public void getLoginData(Activity activity, final TWMAuthListener listener, String netIn) {
		final LoginData data = new LoginData("0");
		data.putExtraInfo(SSO_TOKEN_KEY, "twm-" + mode + "-" + UUID.randomUUID());
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(data);
			}
		});
	}

	public void logout(Activity activity, final TWMAuthListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onLogout(0);
			}
		});
	}
}
