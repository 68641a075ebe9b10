/*
 * Entry point the game calls to start a payment. It is a lazily created singleton whose setters
 * store product and player details in the shared PaymentInfo and return the singleton for
 * chaining. executePayment then opens GamePayProcess. GamePay also holds the listener that is told
 * how the purchase ended, and falls back to a built-in one that shows a message dialog for each
 * outcome.
 */
package com.drarilio.gamepay;

import android.app.Activity;
import android.content.Intent;

import com.lorbemex.util.MessageDialogBuilder;

public class GamePay {
    private static GamePay instance;
    private PurchaseCompleteListener purchaseCompleteListener;
    /**
     * The fallback dialogs use the activity from the last executePayment call, so that call must
     * have happened before any of them is shown.
     */
    private PurchaseCompleteListener defaultPurchaseCompleteListener = new PurchaseCompleteListener() {
        @Override
        public void Cancel() {
            new MessageDialogBuilder(activity)
                    .setMessage("Cancel")
                    .build()
                    .show();
        }

        @Override
        public void Unfinish() {
            new MessageDialogBuilder(activity)
                    .setMessage("Unfinish")
                    .build()
                    .show();
        }

        @Override
        public void Fail() {
            new MessageDialogBuilder(activity)
                    .setMessage("Failed")
                    .build()
                    .show();
        }

        @Override
        public void Sucess() {
            new MessageDialogBuilder(activity)
                    .setMessage("Success")
                    .build()
                    .show();
        }
    };
    private Activity activity;
    private PaymentInfo productInfo;

    public static GamePay getInstance() {
        if(instance == null) {
            instance = new GamePay();
        }
        return instance;
    }

    public GamePay setListener(PurchaseCompleteListener listener) {
        purchaseCompleteListener = listener;
        // Returns the static instance rather than this. The two are the same object when this
        // GamePay came from getInstance.
        return instance;
    }

    public PurchaseCompleteListener getListener() {
        // A null listener, including one cleared by setListener(null), selects the default
        // dialogs.
        return purchaseCompleteListener == null ? defaultPurchaseCompleteListener : purchaseCompleteListener;
    }

    public GamePay setProduct(String productId, String productName, double productPrice, String productImageUrl) {
        // Writes go straight into the process-wide PaymentInfo, where FETGamePay and the payment
        // flow read them. Calling setProduct again overwrites the previous product.
        productInfo = PaymentInfo.getInstance();
        productInfo.setProductId(productId);
        productInfo.setProductName(productName);
        productInfo.setProductPrice(productPrice);
        productInfo.setProductImageUrl(productImageUrl);
        return instance;
    }

    public GamePay setPlayerInfo(String serverId, String roleId) {
        productInfo = PaymentInfo.getInstance();
        productInfo.setServerId(serverId);
        productInfo.setRoleId(roleId);
        return instance;
    }

    public void executePayment(Activity activity) {
        this.activity = activity;
        Intent intent = new Intent();
        intent.setClass(activity, GamePayProcess.class);
        activity.startActivity(intent);
    }
}
