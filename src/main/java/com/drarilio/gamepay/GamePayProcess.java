package com.drarilio.gamepay;

import android.app.Activity;

/**
 * The pay-way screen that GamePay.executePayment starts.
 */
public class GamePayProcess extends Activity {
}
