/*
 * Bundles one game-cash request. The activity, the request kind and an optional bill are fixed
 * when it is built, and the callback is attached afterwards. setCallback returns the same object,
 * so it can be chained onto the constructor.
 */
package com.solnonia.pt.gamecashflow.request;

import android.app.Activity;

import com.solnonia.pt.gamecashflow.TWMGameCash;
import com.solnonia.pt.gamecashflow.model.BillItem;
import com.solnonia.pt.gamecashflow.model.CashRequestBehavior;

/**
 * A pending game-cash call: the game's activity, what it asks, the bill and its callback.
 */
public class PayRequest {
	private final Activity activity;
	private final CashRequestBehavior behavior;
	private final BillItem billItem;
	/**
	 * Stays null until setCallback is called.
	 */
	private TWMGameCash.GameCashCallback callback;

	public PayRequest(Activity activity, CashRequestBehavior behavior, BillItem billItem) {
		this.activity = activity;
		this.behavior = behavior;
		this.billItem = billItem;
	}

	/**
	 * Leaves the bill null, so getBillItem returns null for requests built this way.
	 */
	public PayRequest(Activity activity, CashRequestBehavior behavior) {
		this(activity, behavior, null);
	}

	public PayRequest setCallback(TWMGameCash.GameCashCallback callback) {
		this.callback = callback;
		return this;
	}

	public Activity getActivityContext() {
		return activity;
	}

	public CashRequestBehavior getBehavior() {
		return behavior;
	}

	public BillItem getBillItem() {
		return billItem;
	}

	public TWMGameCash.GameCashCallback getCallback() {
		return callback;
	}
}
