package com.solnonia.login.listener;

import com.solnonia.login.model.TWMLoginData;

/**
 * What the game hears of a member login, verification or logout.
 */
public interface LoginCallback {

	enum callBackType {
		ONCOMPLETE, ONERROR, ONLOGOUT
	}

	/**
	 * Also called for bare codes such as a cancel; check getRetCode() before using the other
	 * fields.
	 */
	void onComplete(TWMLoginData data);

	/**
	 * @param errorType 1 when t holds the cause, 2 when the description does
	 */
	void onError(int errorType, String description, Throwable t);

	void onLogout(int retCode);
}
