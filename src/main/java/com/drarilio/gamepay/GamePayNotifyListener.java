/*
 * Callback telling a payment flow how a provider payment ended.
 */
package com.drarilio.gamepay;

public interface GamePayNotifyListener {
    public enum NotifyStatus {
        SUCCESS,
        CANCEL,
        ERROR,
        UNFINISH
    }
    public void Notify(NotifyStatus notifyStatus);
}
