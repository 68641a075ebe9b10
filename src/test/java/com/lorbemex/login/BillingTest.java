/*
 * Drives in-app purchases through UjetBilling and BillingPage under Robolectric. buy creates a
 * billing object for a stored player and builds the billing page from the result request the game
 * activity started. It then waits until the page either asks the store or finishes. askStore
 * checks that store request, and StoreStandIn.answer produces the store's reply. Passing that
 * reply back through receiveResult makes the page verify it and finish, and payResult then asks
 * UjetBilling for the outcome, which arrives through the result listener. The last test calls
 * Security.verifyPurchase directly with a signed string, altered copies and a bad key.
 */
package com.lorbemex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorbemex.payment.BillingPage;
import com.lorbemex.payment.Consts;
import com.lorbemex.util.Security;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.PortalStandIn;
import stubs.StoreStandIn;
import stubs.Waits;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private PortalStandIn portal;
	private Activity game;
	/**
	 * Filled by the onError override in buy as "code info". It is a copy-on-write list so the test
	 * can read it while callbacks add to it.
	 */
	private final List<String> errors = new CopyOnWriteArrayList<>();
	private final List<UjetBilling.PaymentResult> results = new CopyOnWriteArrayList<>();
	private UjetBilling billing;

	@Before
	public void setUp() throws Exception {
		portal = PortalStandIn.start();
		// The paid flag is static, so each test resets it to unpaid. Only tests that call
		// setPaid(true) get a paid answer from the store.
		StoreStandIn.setPaid(false);
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		PortalStandIn.stop();
	}

	private UjetUser.User player() throws Exception {
		// Stores a user in the local database, then reads it back, so UjetBilling gets a User
		// built the same way the SDK builds one.
		UjetUser ujetUser = new UjetUser(new DBData(game));
		ujetUser.insertUserData(new JSONObject().put("id", "MTAwMQ==").put("account", "cGxheWVyMQ==")
				.put("credits", "MTIw").put("isFBaccount", "MA==").put("isGPlusAccount", "MA=="), "c2VjcmV0MQ==", "s1", true);
		return ujetUser.getUser();
	}

	/** Opens the billing page for an item; returns the page once it has asked the store. */
	private BillingPage buy(String item) throws Exception {
		// Each call replaces the billing field, so payResult always asks about the most recent
		// order.
		billing = new UjetBilling(game, player(), "demo-app", item, "level 3") {
			@Override
			public void onError(int errorCode, String errorInfo) {
				errors.add(errorCode + " " + errorInfo);
			}
		};
		billing.setBillingResultListener(results::add);
		billing.showBillingPage();
		// showBillingPage must have started the page for a result with request code 99.
		// Robolectric does not launch it, so the page is built here from that exact intent.
		ShadowActivity.IntentForResult opened = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(99, opened.requestCode);
		BillingPage page = Robolectric.buildActivity(BillingPage.class, opened.intent).setup().get();
		// Waiting on either condition keeps the wait from hanging when the page finishes without
		// asking the store, as it does for an unknown item.
		Waits.until(() -> shadowOf(page).peekNextStartedActivityForResult() != null || page.isFinishing());
		return page;
	}

	/** The store's part: its answer comes back as the page's activity result. */
	private Intent askStore(BillingPage page) {
		ShadowActivity.IntentForResult store = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(Consts.RC_IAB, store.requestCode);
		// The payload sent to the store must equal UjetBilling.orderId. That is what later ties
		// the receipt back to this order.
		assertEquals(UjetBilling.orderId, store.intent.getStringExtra("DEVELOPER_PAYLOAD"));
		return store.intent;
	}

	private UjetBilling.PaymentResult payResult() {
		// Cleared first so the wait below only sees the answer to this getPayResult call, not one
		// left over from an earlier purchase.
		results.clear();
		billing.getPayResult();
		Waits.until(() -> !results.isEmpty());
		return results.get(0);
	}

	@Test
	public void paidPurchaseIsVerifiedAndSucceeds() throws Exception {
		StoreStandIn.setPaid(true);
		BillingPage page = buy("gem_pack_1");
		Intent request = askStore(page);
		StoreStandIn.Answer answer = StoreStandIn.answer(request);
		// Delivers the store's reply to the page as its activity result for the store request.
		shadowOf(page).receiveResult(request, answer.resultCode, answer.data);
		Waits.until(page::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertTrue(portal.isPaid(UjetBilling.orderId));
		UjetBilling.PaymentResult result = payResult();
		assertEquals(UjetBilling.PaymentResult.Status.PAY_SUCCESS, result.status);
		assertEquals("succeed", result.resultMessage);
		assertTrue(errors.isEmpty());

		// Replays the first purchase's answer against a new order. orderId has changed, so the
		// receipt names the old order. The page refuses it with ERROR_RECEIPT, cancels, and the
		// result is FAIL.
		BillingPage again = buy("gem_pack_1");
		shadowOf(again).receiveResult(askStore(again), answer.resultCode, answer.data);
		Waits.until(again::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		assertEquals(BillingPage.ERROR_RECEIPT + " Receipt is for another order.", errors.get(0));
		assertEquals(UjetBilling.PaymentResult.Status.FAIL, payResult().status);
	}

	@Test
	public void unpaidOrUnknownPurchaseFails() throws Exception {
		BillingPage page = buy("gem_pack_5");
		Intent request = askStore(page);
		StoreStandIn.Answer answer = StoreStandIn.answer(request);
		shadowOf(page).receiveResult(request, answer.resultCode, answer.data);
		Waits.until(page::isFinishing);

		// With the store unpaid, the portal records no payment and no order status is set. The
		// error is ERROR_NOT_PAID.
		assertFalse(portal.isPaid(UjetBilling.orderId));
		assertNull(BillingPage.orderStatus);
		assertEquals(BillingPage.ERROR_NOT_PAID + " not paid", errors.get(0));
		UjetBilling.PaymentResult result = payResult();
		assertEquals(UjetBilling.PaymentResult.Status.FAIL, result.status);
		assertEquals("fail", result.resultMessage);

		errors.clear();
		BillingPage unknown = buy("no_such_item");
		// An unknown item makes the page finish while still inside buy, before any store request,
		// with an ERROR_ORDER error and no txid in the result.
		assertTrue(unknown.isFinishing());
		assertTrue(errors.get(0), errors.get(0).startsWith(BillingPage.ERROR_ORDER + " "));
		assertNull(payResult().txid);
	}

	@Test
	public void changedPurchaseDataIsRefused() throws Exception {
		StoreStandIn.setPaid(true);
		BillingPage page = buy("gem_pack_1");
		Intent request = askStore(page);
		StoreStandIn.Answer answer = StoreStandIn.answer(request);
		String data = answer.data.getStringExtra("INAPP_PURCHASE_DATA");
		// Changes the product in the signed purchase data but keeps the old signature. The
		// signature check refuses it before the portal is told of any payment.
		answer.data.putExtra("INAPP_PURCHASE_DATA", data.replace("gem_pack_1", "gem_pack_5"));
		shadowOf(page).receiveResult(request, answer.resultCode, answer.data);
		Waits.until(page::isFinishing);

		assertEquals(BillingPage.ERROR_SIGNATURE + " purchase signature does not match", errors.get(0));
		assertFalse(portal.isPaid(UjetBilling.orderId));
		assertEquals(UjetBilling.PaymentResult.Status.FAIL,
				payResult().status);
	}

	@Test
	public void verifyPurchaseAcceptsOnlyDataSignedWithTheKey() throws Exception {
		// Data signed by StoreStandIn.sign passes only unchanged. Changed data, an empty signature
		// and null data all return false.
		Security.setKey(StoreStandIn.publicKey());
		String data = "{\"orderId\":\"A1\",\"productId\":\"gem_pack_1\"}";
		String signature = StoreStandIn.sign(data);
		assertTrue(Security.verifyPurchase(data, signature));
		assertFalse(Security.verifyPurchase(data.replace("A1", "A2"), signature));
		assertFalse(Security.verifyPurchase(data, ""));
		assertFalse(Security.verifyPurchase(null, signature));

		// A string that is not a usable public key makes verifyPurchase throw
		// IllegalArgumentException instead of returning false.
		Security.setKey("bm90IGEga2V5");
		try {
			Security.verifyPurchase(data, signature);
			throw new AssertionError("a key that isn't a key was taken");
		} catch (IllegalArgumentException expected) {
		}
	}
}
