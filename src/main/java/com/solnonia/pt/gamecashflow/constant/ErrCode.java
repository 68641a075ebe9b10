package com.solnonia.pt.gamecashflow.constant;

/**
 * The game-cash errors the game hears; code "001" counts as the user's cancel.
 */
public enum ErrCode {
	/**
	 * Codes are zero-padded strings such as "001", so compare them with equals, never as numbers.
	 */
	FAIL_LOGIN("001", "會員登入失敗"),
	CONNECTION_FAIL("002", "連線失敗"),
	FAIL_LOGOUT("003", "會員登出失敗"),
	PAY_FAIL("004", "扣款失敗");

	private final String errCode;
	private final String errDesc;

	ErrCode(String errCode, String errDesc) {
		this.errCode = errCode;
		this.errDesc = errDesc;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrDesc() {
		return errDesc;
	}
}
