/*
 * Stand-in for the telecom SSO client (sign-in service): what it reports to its caller.
 */
package com.solnonia.android.ssoutil;

public interface TWMAuthListener {
	void onComplete(LoginData loginData);

	void onError(int errorType, String description, Throwable t);

	void onLogout(int retCode);
}
