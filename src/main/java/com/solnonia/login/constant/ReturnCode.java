/*
 * Maps the service's four-digit return codes to constants; toString shows both, so OK prints as
 * "OK(0000)", while getValue gives just "0000".
 */
package com.solnonia.login.constant;

/**
 * The member sign-in service's "returnCode" values.
 */
public enum ReturnCode {
	OK("0000"),
	PARAMETER_ERROR("1001"),
	LOGIN_USER_NOT_LEGAL("2001"),
	SMS_CODE_ERROR("2002"),
	SYSTEM_ERROR("9999");

	private final String value;

	ReturnCode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name() + "(" + value + ")";
	}
}
