package com.solnonia.pt.gamecashflow.model;

/**
 * The outcome of a game-cash call. NOTIFY_TRANS_NO hands on the transaction number while the
 * payment goes on.
 */
public enum Result {
	/**
	 * Of these, only NOTIFY_TRANS_NO does not end the call.
	 */
	PAY_SUCCESS, CANCEL, UNKNOWN, LOGOUT_SUCCESS, NOTIFY_TRANS_NO
}
