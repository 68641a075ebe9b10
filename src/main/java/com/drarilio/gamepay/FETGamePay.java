/*
 * Starts a purchase through HfPlatform using the product and order data held in the shared
 * PaymentInfo, which must be filled in before pay is called. getProduct copies each of those
 * fields into a new HfPayInfo.
 */
package com.drarilio.gamepay;

import android.app.Activity;

import com.teltatro.friday.platform.HfPayInfo;
import com.teltatro.friday.platform.HfPlatform;

public class FETGamePay {
    private Activity activity;
    public FETGamePay(Activity activity) {
        this.activity = activity;
    }

    public void pay() {
        HfPlatform.getInstance().buy(getProduct(), activity);
    }

    private HfPayInfo getProduct() {
        PaymentInfo paymentInfo = PaymentInfo.getInstance();
        HfPayInfo hfPayInfo = new HfPayInfo();
        hfPayInfo.setProductId(paymentInfo.getProductId());
        hfPayInfo.setProductName(paymentInfo.getProductName());
        hfPayInfo.setProductPrice(paymentInfo.getProductPrice());
        hfPayInfo.setProductImage(paymentInfo.getProductImageUrl());
        // Unset text fields arrive as empty strings, because the PaymentInfo getters replace null
        // with "".
        hfPayInfo.setCustId(paymentInfo.getOrderId());
        return hfPayInfo;
    }
}
