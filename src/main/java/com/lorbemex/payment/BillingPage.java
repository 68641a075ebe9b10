package com.lorbemex.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import com.lorbemex.login.CONST;
import com.lorbemex.login.Utilities;
import com.lorbemex.util.Security;


import org.json.JSONObject;

/**
 * The in-app billing screen that UjetBilling starts for result: it reads the purchase public key
 * from the portal, gets an order id (handed to NotifyTXID), asks the store to buy the item with
 * the order as payload, checks the store's signed answer and sends it to the portal as the
 * receipt; the portal's answer is kept in orderStatus. Failures go to the BillingResult's onError
 * and close the page with RESULT_CANCELED, as does a receipt the portal refuses.
 */
public class BillingPage extends Activity {
	private static final String TAG = "BillingPage";
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	public static final int ERROR_SETTING = -1;
	public static final int ERROR_ORDER = -2;
	public static final int ERROR_SIGNATURE = -3;
	public static final int ERROR_RECEIPT = -4;
	public static final int ERROR_NOT_PAID = -5;

	/** The portal's answer to the last receipt, read by UjetBilling.getPayResult. */
	public static JSONObject orderStatus;

	private static BillingResult billingResult;

	private String orderId;

	public static void RegisterBilling(BillingResult result) {
		billingResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(this));
		// Cleared so getPayResult never sees an earlier purchase's answer.
		orderStatus = null;
		final Bundle extras = getIntent().getExtras();
		new Thread(new Runnable() {
			@Override
			public void run() {
				prepareOrder(extras);
			}
		}).start();
	}

	private void prepareOrder(Bundle extras) {
		// The listener holds no order id while the new one is being made.
		billingResult.NotifyTXID(null);
		String appId = extras.getString("appId");
		try {
			JSONObject setting = Utilities.postToPortal(CONST.BILLING_SETTING_FOR_NEW, "app_id", appId);
			// The key must be set before verifyPurchase runs in onActivityResult.
			Security.setKey(setting.getString("public_key"));
		} catch (Exception e) {
			fail(ERROR_SETTING, "billing setting: " + e.getMessage());
			return;
		}
		try {
			JSONObject order = Utilities.postToPortal(CONST.BILLING_NEW_ID_FOR_NEW, "account", extras.getString("account"), "app_id",
					appId, "purchase_id", extras.getString("purchaseId"), "order_info", extras.getString("orderInfo"),
					"amount", String.valueOf(extras.getInt("amount")));
			orderId = order.getString("order_id");
		} catch (Exception e) {
			fail(ERROR_ORDER, "order id: " + e.getMessage());
			return;
		}
		// The listener learns the order id before the store opens.
		billingResult.NotifyTXID(orderId);
		// The order id as payload ties the store's purchase to the portal's order.
		final Intent buy = new Intent(ACTION_PURCHASE).putExtra("ITEM_ID", extras.getString("purchaseId"))
				.putExtra("DEVELOPER_PAYLOAD", orderId);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startActivityForResult(buy, Consts.RC_IAB);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != Consts.RC_IAB) {
			return;
		}
		// A cancel, a missing intent or missing purchase data ends as ERROR_NOT_PAID.
		if (resultCode != RESULT_OK || data == null || data.getStringExtra("INAPP_PURCHASE_DATA") == null) {
			fail(ERROR_NOT_PAID, "not paid");
			return;
		}
		final String purchase = data.getStringExtra("INAPP_PURCHASE_DATA");
		final String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// The signature is checked here with the portal's key before the receipt is sent.
		if (!Security.verifyPurchase(purchase, signature)) {
			fail(ERROR_SIGNATURE, "purchase signature does not match");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject status = Utilities.postToPortal(CONST.BILLING_GET_RESULT_FOR_NEW, "order_id", orderId, "purchase_data",
							purchase, "signature", signature);
					orderStatus = status;
					// Only status 1 counts as paid. Any other status reports ERROR_RECEIPT with
					// txErrMessage and closes with RESULT_CANCELED.
					boolean paid = status.getInt("status") == 1;
					if (!paid) {
						billingResult.onError(ERROR_RECEIPT, status.optString("txErrMessage"));
					}
					close(paid ? RESULT_OK : RESULT_CANCELED);
				} catch (Exception e) {
					// A failed call or a missing status key lands here.
					fail(ERROR_RECEIPT, "receipt: " + e.getMessage());
				}
			}
		}).start();
	}

	private void fail(int code, String message) {
		Log.e(TAG, message);
		billingResult.onError(code, message);
		close(RESULT_CANCELED);
	}

	private void close(final int resultCode) {
		// Both fail and close can be called from worker threads, so finishing happens on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setResult(resultCode);
				finish();
			}
		});
	}
}
