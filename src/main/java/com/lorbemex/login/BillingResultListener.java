/*
 * Single-method callback through which a UjetBilling.PaymentResult is delivered.
 */
package com.lorbemex.login;

public interface BillingResultListener {

	void onBillingResult(UjetBilling.PaymentResult result);

}
