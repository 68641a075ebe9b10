/*
 * Stand-in for the app store's in-app billing service: it answers a purchase request (the intent
 * BillingPage starts for result) the way the store's purchase screen would. It answers unpaid
 * (cancelled) unless a test's own call sets it paid; then the answer carries purchase data signed
 * (SHA1withRSA) by a key pair made at run time, whose public key the portal stand-in's billing
 * setting hands out.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.UUID;

import org.json.JSONObject;

public class StoreStandIn {
	public static final int RESULT_USER_CANCELED = 1;

	/**
	 * The key pair is made anew each run, unlike the store, whose signing key for an app stays
	 * fixed; verify only against this run's publicKey().
	 */
	private static final KeyPair KEYS;

	static {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			KEYS = generator.generateKeyPair();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static volatile boolean paid;

	/** Only a test's own call sets the store to pay. */
	public static void setPaid(boolean willPay) {
		paid = willPay;
	}

	/** The public key of the store's signatures, X.509, Base64. */
	public static String publicKey() {
		return Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
	}

	/** Signs data with the store's key, SHA1withRSA, Base64. */
	public static String sign(String data) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(KEYS.getPrivate());
		signature.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	/** The store's answer to a purchase request, as resultCode and data of an activity result. */
	public static Answer answer(Intent request) throws Exception {
		if (!paid) {
			return new Answer(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED));
		}
		String purchase = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
				.put("productId", request.getStringExtra("ITEM_ID"))
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", request.getStringExtra("DEVELOPER_PAYLOAD"))
				.put("purchaseToken", UUID.randomUUID().toString()).toString();
		return new Answer(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", sign(purchase)));
	}

	public static class Answer {
		public final int resultCode;
		public final Intent data;

		public Answer(int resultCode, Intent data) {
			this.resultCode = resultCode;
			this.data = data;
		}
	}
}
