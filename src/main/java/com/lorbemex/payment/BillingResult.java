/*
 * Callback contract for billing: a transaction ID, or an error code with message.
 */
package com.lorbemex.payment;

public interface BillingResult {
	void NotifyTXID(String TXID);	
	void onError(int errorCode, String errorInfo);
   
}
