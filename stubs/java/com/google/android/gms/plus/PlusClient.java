/*
 * Stand-in for Google Play services' PlusClient (Google+ sign-in): connection state on a flag.
 */
package com.google.android.gms.plus;

import android.content.Context;

public class PlusClient {
	/**
	 * Real clients start disconnected; this stub starts connected.
	 */
	private boolean connected = true;
	private int defaultAccountsCleared;

	public PlusClient(Context context) {
	}

	public boolean isConnected() {
		return connected;
	}

	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public void clearDefaultAccount() {
		defaultAccountsCleared++;
	}

	/** How often clearDefaultAccount was called. */
	public int getDefaultAccountsCleared() {
		return defaultAccountsCleared;
	}
}
