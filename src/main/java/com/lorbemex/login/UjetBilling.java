/*
 * Launches the billing screen for a stored user and later reports the payment outcome to a
 * listener. showBillingPage registers the instance with BillingPage and starts it for a result,
 * and NotifyTXID keeps the transaction id in a static field. getPayResult reads the order status
 * held statically by BillingPage, turns it into a PaymentResult on a background thread and hands
 * it to the listener given to setBillingResultListener. The order id and order status are static,
 * so every instance shares them and a new payment overwrites the previous one.
 */
package com.lorbemex.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lorbemex.payment.BillingPage;
import com.lorbemex.payment.BillingResult;

import org.json.JSONException;
import org.json.JSONObject;

public class UjetBilling implements BillingResult {
	private Activity activity;
	private UjetUser.User user;
	private String appId;
	private String purchaseId;
	private String orderInfo;
	private BillingResultListener result;
	/**
	 * Request code passed to startActivityForResult, so the hosting activity's onActivityResult
	 * sees 99 for this screen.
	 */
	private final int DoPayRequestCode = 99;
	public static String orderId;

	public UjetBilling(Activity activity, UjetUser.User user, String appId,
			String purchaseId) {
		this.activity = activity;
		this.user = user;
		this.appId = appId;
		this.purchaseId = purchaseId;
	}
	
	/**
	 * Same as the four-argument constructor plus orderInfo, which is forwarded to BillingPage;
	 * with the shorter constructor orderInfo stays null and a null extra is sent.
	 */
	public UjetBilling(Activity activity, UjetUser.User user, String appId,
			String purchaseId, String orderInfo) {
		this.activity = activity;
		this.user = user;
		this.appId = appId;
		this.purchaseId = purchaseId;
		this.orderInfo = orderInfo;
	}
	
	public void showBillingPage() {
		BillingPage.RegisterBilling(this);
		Intent i = new Intent();
		i.setClass(activity, BillingPage.class);
		Bundle bundle = new Bundle();
		bundle.putString("account", user.UserName);
		bundle.putString("appId", appId);
		// The amount is always sent as 0 from this method.
		bundle.putInt("amount", 0);
		bundle.putString("purchaseId", purchaseId);
		bundle.putString("orderInfo", orderInfo);
		i.putExtras(bundle);
		activity.startActivityForResult(i, DoPayRequestCode);
	}

	public void NotifyTXID(String TXID) {
		orderId = TXID;
	}

	public void onError(int errorCode, String errorInfo) {
	}

	public void setBillingResultListener(BillingResultListener result) {
		this.result = result;
	}

	public static class PaymentResult {

		private void setResult(String _txid, int _status,
				String _resultMessage, int _amount) {
			txid = _txid;
			status = _status;
			resultMessage = _resultMessage;
			amount = _amount;
		}

		public String txid;
		public int status;
		public String resultMessage;
		public int amount;

		public static class Status {
			public static final int FAIL = -1;
			public static final int UNFINISHED = 0;
			public static final int PAY_SUCCESS = 1;
		}
	}
	
	/**
	 * setBillingResultListener must be called first. The listener runs on a new worker thread, not
	 * the UI thread, so any view changes must be posted to the main thread. With no stored status
	 * the result is (orderId, -1, "fail", 0), matching PaymentResult.Status.FAIL.
	 */
	public void getPayResult()
	{
		final PaymentResult pay=new PaymentResult();
		Log.d("trace", "MyPayTXID = "+orderId);
		Thread getStatus = new Thread(new Runnable() {
			public void run() {
				JSONObject orderStatus=BillingPage.orderStatus;
				if(orderStatus==null)
				{
					pay.setResult(orderId, -1, "fail", 0);
				}
				else
				{
					Log.d("trace", orderStatus.toString());
					try {
						int status = orderStatus.getInt("status");
						// The older flow copies the server fields, e.g. {status:0, orderId:"A1",
						// txErrMessage:"", amount:50} gives ("A1", 0, "unfinished", 50); the newer
						// flow keeps the stored orderId and amount 0, with "succeed" only for
						// status 1.
						if (!CONST.IS_USE_NEW_BILLING_PROCESS) {
							String txid = orderStatus.getString("orderId");
							String txErrMessage = orderStatus.getString("txErrMessage");
							int amount = orderStatus.getInt("amount");
							if (txErrMessage.equals("")) {
								txErrMessage = "unfinished";
							}
							pay.setResult(txid, status, txErrMessage, amount);
						} else {
							if (status == 1) {
								pay.setResult(orderId, status, "succeed", 0);
							} else {
								pay.setResult(orderId, status, "fail", 0);
							}
						}
					} catch (JSONException e) {
						// On a missing key the result keeps its defaults (txid null, status 0,
						// message null, amount 0) and the listener is still called.
						e.printStackTrace();
					}
				}
				result.onBillingResult(pay);
				// Cleared after the callback, so a later poll without a fresh status reports fail
				// instead of reusing this one.
				BillingPage.orderStatus=null;
			}
		});
		getStatus.start();
	}
}
