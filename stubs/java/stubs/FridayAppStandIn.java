/*
 * Stand-in for the Friday pay app (a billing service): it answers the pay request HfPlatform
 * starts for result the way the app's screen would. It answers unpaid (cancelled) unless a test's
 * own call sets it paid; a paid answer carries the payment and tells the portal stand-in the
 * order (the request's cust_id) is paid.
 */
package stubs;

import android.content.Intent;

import com.teltatro.friday.platform.HfOptionCode;
import com.teltatro.friday.platform.HfPayRes;

import java.util.concurrent.atomic.AtomicInteger;

public class FridayAppStandIn {
	private static volatile boolean paid;
	private static final AtomicInteger SERIAL = new AtomicInteger(1);

	/** Only a test's own call sets the pay app to pay. */
	public static void setPaid(boolean willPay) {
		paid = willPay;
	}

	/** The app's answer to a pay request: resultCode and data of an activity result. */
	public static StoreStandIn.Answer answer(Intent request) throws Exception {
		if (!paid) {
			return new StoreStandIn.Answer(HfOptionCode.HF_PLATFORM_PAY_CANCEL, null);
		}
		HfPayRes payment = new HfPayRes();
		payment.setSn("FRI" + SERIAL.getAndIncrement());
		payment.setCustId(request.getStringExtra(HfOptionCode.HF_PLATFORM_CUST_ID));
		payment.setProductId(request.getStringExtra(HfOptionCode.HF_PLATFORM_COMMODITY_ID));
		payment.setAmount((int) request.getDoubleExtra(HfOptionCode.HF_PLATFORM_COMMODITY_PRICE, 0));
		PortalStandIn.markPaid(payment.getCustId());
		return new StoreStandIn.Answer(HfOptionCode.HF_PLATFORM_SUCCESS,
				new Intent().putExtra(HfOptionCode.HF_PLATFORM_ORDER_RESULT, payment));
	}
}
