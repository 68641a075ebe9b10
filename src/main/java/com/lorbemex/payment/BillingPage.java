package com.lorbemex.payment;

import android.app.Activity;

import org.json.JSONObject;

/**
 * The in-app billing screen that UjetBilling starts for result.
 */
public class BillingPage extends Activity {

	/** The portal's answer to the last receipt, read by UjetBilling.getPayResult. */
	public static JSONObject orderStatus;

	private static BillingResult billingResult;

	public static void RegisterBilling(BillingResult result) {
		billingResult = result;
	}
}
