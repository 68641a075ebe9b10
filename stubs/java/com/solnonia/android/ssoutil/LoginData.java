/*
 * Stand-in for the telecom SSO client (sign-in service): the data of a login.
 */
package com.solnonia.android.ssoutil;

import java.util.HashMap;
import java.util.Map;

public class LoginData {
	private final String retCode;
	private final Map<String, String> extraInfo = new HashMap<>();

	LoginData(String retCode) {
		this.retCode = retCode;
	}

	void putExtraInfo(String key, String value) {
		extraInfo.put(key, value);
	}

	public String getRetCode() {
		return retCode;
	}

	public String getExtraInfo(String key) {
		return extraInfo.get(key);
	}

	public String getCompanyId() {
		return "";
	}

	public String getHbgServiceStatus() {
		return "";
	}

	public String getHbgUserStatus() {
		return "";
	}

	public String getIsAutoLogin() {
		return "N";
	}

	public String getOp() {
		return "";
	}

	public String getPayMethod() {
		return "";
	}

	public String getServiceStatus() {
		return "";
	}

	public String getStatus() {
		return retCode;
	}

	public String getSubscrId() {
		return "";
	}

	public String getSubscrNo() {
		return "";
	}

	public String getUid() {
		return "";
	}

	public String getUserKind() {
		return "";
	}
}
