/*
 * Loading the pay ways, creating an order and checking a payment each run on a new worker thread,
 * and their results come back to the UI thread through runOnUiThread. The steps share state
 * through the PaymentInfo singleton. loadPayWays fills in the order, verify and web view URLs and
 * the content id, so createOrder can only work after loadPayWays has succeeded. createOrder saves
 * the order in PreviousOrder before pay starts a pay way. Every path ends in end(), which clears
 * PreviousOrder unless the outcome is UNFINISH.
 */
package com.drarilio.gamepay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.drarilio.invite.OnCompleteListener;
import com.lorbemex.login.CONST;
import com.lorbemex.login.DrariLioInfo;
import com.lorbemex.login.UjetUser;
import com.lorbemex.login.Utilities;
import com.lorbemex.util.ProcessEngine;
import com.teltatro.friday.platform.HfOptionCode;
import com.teltatro.friday.platform.HfPayRes;
import com.teltatro.friday.platform.HfPlatform;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pay-way screen that GamePay.executePayment starts: it asks the portal for the product's pay
 * ways (keeping the order, web view and verify URLs and the content id in PaymentInfo), shows their
 * pictures, and on a tap creates the order and runs that pay way. The pay way's outcome reaches
 * GamePay's listener (a success only once the verify URL confirms it) and the screen closes.
 */
public class GamePayProcess extends Activity {
	/**
	 * Pay-way codes are compared with the "type" strings that the portal returns in pay_ways; pay
	 * reports ERROR for any other type.
	 */
	public static final String PAY_WAY_TELECOM = "TWM";
	public static final String PAY_WAY_FRIDAY = "FET";
	public static final String PAY_WAY_WEB = "WEB";
	public static final String WEB_INTERFACE = "GamePay";

	private RelativeLayout pageLayout;
	private ListView payWayView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageLayout = new RelativeLayout(this);
		payWayView = new ListView(this);
		pageLayout.addView(payWayView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(pageLayout);
		// PreviousOrder gets its preferences here, before the worker thread starts, because
		// createOrder stores into them and end clears them.
		PreviousOrder.getInstance().setSharedPreferences(getSharedPreferences(CONST.PREFS_NAME, CONST.PREFS_MODE));
		// The portal request runs on a worker thread because Android forbids network calls on the
		// UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadPayWays();
			}
		}).start();
	}

	private void loadPayWays() {
		// The product fields are read from PaymentInfo here; the URLs and content id written below
		// are what createOrder, pay and the verify call read later.
		final PaymentInfo info = PaymentInfo.getInstance();
		final LinkedList<String> payWays = new LinkedList<String>();
		LinkedList<String> pictures = new LinkedList<String>();
		try {
			JSONObject answer = Utilities.postToPortal(CONST.GAMEPAY_PAY_WAY_URL, "app_id", DrariLioInfo.getInstance().getAppId(),
					"product_id", info.getProductId(), "product_name", info.getProductName(), "product_price",
					String.valueOf(info.getProductPrice()), "server_id", info.getServerId(), "role_id", info.getRoleId());
			// Each getString throws if its key is missing, so an incomplete answer leads to ERROR
			// through the catch below.
			info.setOrderUrl(answer.getString("order_url"));
			info.setWebViewUrl(answer.getString("webview_url"));
			info.setVerifyUrl(answer.getString("verify_url"));
			info.setContentId(answer.getString("content_id"));
			// payWays and pictures stay index-aligned: entry i of each comes from the same JSON
			// object. An empty array gives empty lists and a list with no rows.
			JSONArray ways = answer.getJSONArray("pay_ways");
			for (int i = 0; i < ways.length(); i++) {
				payWays.add(ways.getJSONObject(i).getString("type"));
				pictures.add(ways.getJSONObject(i).getString("image"));
			}
		} catch (Exception e) {
			Log.e("GamePayProcess", "pay ways", e);
			end(GamePayNotifyListener.NotifyStatus.ERROR);
			// The return stops the picture download after end has already started closing the
			// screen.
			return;
		}
		final ArrayList<Bitmap> pictureList = new ArrayList<Bitmap>();
		// The adapter is built only after every picture has been handled, and on the UI thread,
		// because only that thread may touch the ListView.
		ProcessEngine.getInstance(this).downloadPicture(pictures, pictureList, pictures.size(), new OnCompleteListener() {
			@Override
			public void onComplete() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						payWayView.setAdapter(new GamePayAdapter(GamePayProcess.this, pictureList, payWays, onPayWayClick));
					}
				});
			}
		});
	}

	private final View.OnClickListener onPayWayClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked row's tag holds the pay-way type string; createOrder runs on its own
			// thread because it posts to the portal.
			final String payWay = (String) v.getTag();
			new Thread(new Runnable() {
				@Override
				public void run() {
					createOrder(payWay);
				}
			}).start();
		}
	};

	private void createOrder(final String payWay) {
		PaymentInfo info = PaymentInfo.getInstance();
		try {
			// This needs the order URL and content id that loadPayWays stored.
			JSONObject answer = Utilities.postToPortal(info.getOrderUrl(), "pay_way", payWay, "product_id", info.getProductId(),
					"server_id", info.getServerId(), "role_id", info.getRoleId(), "content_id", info.getContentId());
			info.setOrderId(answer.getString("order_id"));
			// The transaction id is reset so an earlier payment's id is not sent with this order;
			// the Friday pay way sets it again in onActivityResult.
			info.setTransactionId(null);
		} catch (Exception e) {
			end(GamePayNotifyListener.NotifyStatus.ERROR);
			return;
		}
		UjetUser.User user = DrariLioInfo.getInstance().getUser();
		// The order is stored before paying so that an interrupted payment stays on record; with
		// no logged-in user, id 0 and an empty name are saved.
		PreviousOrder.getInstance().storePreviousOrder(user == null ? 0 : user.UserId, user == null ? "" : user.UserName,
				info.getOrderId(), info.getProductId(), info.getTransactionId(), info.getVerifyUrl());
		// pay builds views (the web view goes into pageLayout), so it must run on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pay(payWay);
			}
		});
	}

	private void pay(String payWay) {
		PaymentInfo info = PaymentInfo.getInstance();
		// The constant is on the left, so a null tag falls through to ERROR without a
		// NullPointerException.
		if (PAY_WAY_TELECOM.equals(payWay)) {
			new TWMGamePay(this, notifyListener).pay();
		} else if (PAY_WAY_FRIDAY.equals(payWay)) {
			// FETGamePay gets no listener: its outcome arrives through onActivityResult below. It
			// needs the platform resource to be set first.
			HfPlatform.getInstance().setResource(Utilities.getXmlID(this, "friday_platform"));
			new FETGamePay(this).pay();
		} else if (PAY_WAY_WEB.equals(payWay)) {
			// The posted body looks like order_id=A1&product_id=P2&price=30 for order A1, product
			// P2 and price 30.
			new WebViewGamePay(this, notifyListener).createWebView(pageLayout, WEB_INTERFACE)
					.postUrl("order_id=" + info.getOrderId() + "&product_id=" + info.getProductId() + "&price="
							+ info.getProductPrice());
		} else {
			notifyListener.Notify(GamePayNotifyListener.NotifyStatus.ERROR);
		}
	}

	/** The outcome of a pay way; a success counts only once the portal's verify URL confirms it. */
	final GamePayNotifyListener notifyListener = new GamePayNotifyListener() {
		@Override
		public void Notify(final NotifyStatus notifyStatus) {
			// Cancel, error and unfinished outcomes end at once; only SUCCESS reaches the verify
			// URL.
			if (notifyStatus != NotifyStatus.SUCCESS) {
				end(notifyStatus);
				return;
			}
			// Notify can be called on the UI thread (from onActivityResult), so the verify request
			// moves to a worker thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					PaymentInfo info = PaymentInfo.getInstance();
					boolean paid;
					try {
						// The request uses the transaction id, which is null for pay ways that
						// never set it. A missing "paid" key or any failure counts as unpaid.
						paid = Utilities.postToPortal(info.getVerifyUrl(), "order_id", info.getOrderId(), "transaction_id",
								info.getTransactionId()).getBoolean("paid");
					} catch (Exception e) {
						paid = false;
					}
					// An unconfirmed payment ends as UNFINISH rather than ERROR, so end keeps the
					// stored order.
					end(paid ? NotifyStatus.SUCCESS : NotifyStatus.UNFINISH);
				}
			}).start();
		}
	};

	/** Tells the game the outcome and closes; only an unfinished order stays in PreviousOrder. */
	private void end(final GamePayNotifyListener.NotifyStatus status) {
		// end is called from worker threads, and the listener callbacks and finish run on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PurchaseCompleteListener listener = GamePay.getInstance().getListener();
				if (status != GamePayNotifyListener.NotifyStatus.UNFINISH) {
					PreviousOrder.getInstance().clearPreviousOrder();
				}
				switch (status) {
				case SUCCESS:
					listener.Sucess();
					break;
				case CANCEL:
					listener.Cancel();
					break;
				case UNFINISH:
					listener.Unfinish();
					break;
				// ERROR and every other status not listed reaches Fail.
				default:
					listener.Fail();
					break;
				}
				finish();
			}
		});
	}

	/** The Friday pay app's answer: its result code, and the payment in "order_result". */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Friday platform's request code is handled here.
		if (requestCode != HfOptionCode.HF_PLATFORM_REQUEST_CODE) {
			return;
		}
		// When data is null, payRes is null, so a success code can't count as a payment.
		HfPayRes payRes = data == null ? null : (HfPayRes) data.getParcelableExtra(HfOptionCode.HF_PLATFORM_ORDER_RESULT);
		if (resultCode == HfOptionCode.HF_PLATFORM_SUCCESS && payRes != null) {
			// The platform's serial number becomes the transaction id that the verify request
			// sends.
			PaymentInfo.getInstance().setTransactionId(payRes.getSn());
			notifyListener.Notify(GamePayNotifyListener.NotifyStatus.SUCCESS);
		} else if (resultCode == HfOptionCode.HF_PLATFORM_PAY_FAILURE) {
			notifyListener.Notify(GamePayNotifyListener.NotifyStatus.ERROR);
		} else {
			// Any other result, including a success code without payment data, counts as a cancel.
			notifyListener.Notify(GamePayNotifyListener.NotifyStatus.CANCEL);
		}
	}
}
