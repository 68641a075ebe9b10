/*
 * Shared payment constants: a request code value and the switch enabling UpdateAPK logging.
 */
package com.lorbemex.payment;

public class Consts {
    public static final int RC_IAB = 1000;
    public static boolean DEBUG = false;
}
