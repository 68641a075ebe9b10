package com.solnonia.login.constant;

/**
 * Messages shown to the user by the member login.
 */
public class ErrMsg {
	/**
	 * These are compile-time constants inlined into callers, so a change needs the callers
	 * rebuilt.
	 */
	public static final String SOCKET_TIME_OUT = "連線逾時";
	public static final String CHECK_CONNECTION_STATUS = "請確認網路連線狀態";
	public static final String ENTRY_CORRECT_NUMBER = "請輸入正確的手機號碼";
	public static final String RETURN_INFO_FAIL = "回傳資訊錯誤";
}
