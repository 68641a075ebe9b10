package com.solnonia.login;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the login screens from the caller's activity, so that their results come back to it.
 */
public interface StartActivityDelegate {

	/**
	 * requestCode comes from RequestCode, so each screen's result can be told apart.
	 */
	void startActivityForResult(Intent intent, int requestCode);

	Activity getActivityContext();
}
