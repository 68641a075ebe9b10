/*
 * Outcomes GamePay reports when a purchase ends, one method per result.
 */
package com.drarilio.gamepay;

public interface PurchaseCompleteListener {
    public void Sucess();
    public void Fail();
    public void Unfinish();
    public void Cancel();
}
