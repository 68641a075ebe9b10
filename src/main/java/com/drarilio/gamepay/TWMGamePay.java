/*
 * Runs a payment through the TWMGameCash SDK and maps its results onto GamePayNotifyListener
 * statuses. pay builds a new TWMGameCash, registers it as the shared static instance and pays for
 * the content id and order id held in PaymentInfo. logout uses that shared instance, so pay must
 * run first. The callback stores the transaction number in PaymentInfo on success and logs the
 * user out on any error.
 */
package com.drarilio.gamepay;

import android.app.Activity;

import com.solnonia.login.utils.L;
import com.solnonia.login.utils.LoginUtils;
import com.solnonia.pt.gamecashflow.TWMGameCash;
import com.solnonia.pt.gamecashflow.model.BillItem;
import com.solnonia.pt.gamecashflow.model.Result;

public class TWMGamePay {
    private Activity activity;
    private GamePayNotifyListener gamePayNotifyListener;

    public TWMGamePay(Activity activity, GamePayNotifyListener gamePayNotifyListener) {
        this.activity = activity;
        this.gamePayNotifyListener = gamePayNotifyListener;
    }

    public void pay() {
        TWMGameCash gamecash = new TWMGameCash(activity);
        TWMGameCash.setGameCash(gamecash);
        TWMGameCash.getGameCash().setStaging(false);
        PaymentInfo paymentInfo = PaymentInfo.getInstance();
        TWMGameCash.getGameCash().pay(activity, paymentInfo.getContentId(), paymentInfo.getOrderId(), gameCashCallback);
    }

    public void logout() {
        TWMGameCash.getGameCash().logout(activity, gameCashCallback);
    }

    /**
     * Field initializers run before the constructor body, so this callback exists by the time pay
     * or logout is called.
     */
    private TWMGameCash.GameCashCallback gameCashCallback = new TWMGameCash.GameCashCallback() {
        @Override
        public void onComplete(BillItem billItem, Result result) {
            if(result != null && billItem != null) {
                L.d(result.name() + " " + billItem.toString());
            }
            // A null result, or any result other than PAY_SUCCESS, CANCEL and UNKNOWN, sends no
            // notification to the listener.
            if(result == Result.PAY_SUCCESS) {
                // A success with no bill item still reports SUCCESS but leaves the earlier
                // transaction id in PaymentInfo.
                if(billItem != null) {
                    String txid = billItem.getTrans_no();
                    PaymentInfo paymentInfo = PaymentInfo.getInstance();
                    paymentInfo.setTransactionId(txid);
                }
                gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.SUCCESS);
            } else if(result == Result.CANCEL) {
                gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.CANCEL);
            } else if (result == Result.UNKNOWN) {
                gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.UNFINISH);
            }
        }

        @Override
        public void onError(String errCode, String error_description) {
            L.e(errCode + " " + error_description);
            logout();
            // Error code 001, compared ignoring case, reports CANCEL with no alert. Any other code
            // reports ERROR and shows the code and description in an alert.
            if(errCode.equalsIgnoreCase("001")) {
                gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.CANCEL);
            }
            else {
                gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.ERROR);
                LoginUtils.showAlert(activity, "ERROR", errCode + " " + error_description);
            }
        }
    };
}
