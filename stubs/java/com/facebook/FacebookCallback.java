/*
 * Stand-in for the Facebook SDK (sign-in and share service): the result of a login or dialog.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
