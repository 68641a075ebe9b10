/*
 * Persists the last payment order in SharedPreferences so it can be read back after the app
 * restarts. It is a lazily created singleton and needs setSharedPreferences before any other call.
 * storePreviousOrder writes six keys in one commit, the getters read them back with defaults, and
 * clearPreviousOrder removes the same six keys.
 */
package com.drarilio.gamepay;

import android.content.SharedPreferences;

public class PreviousOrder {
    private static PreviousOrder instance;
    private SharedPreferences sharedPreferences;

    public static PreviousOrder getInstance() {
        if(instance == null) {
            instance = new PreviousOrder();
        }
        return instance;
    }

    public void setSharedPreferences(SharedPreferences sp) {
        sharedPreferences = sp;
    }

    public void storePreviousOrder(int userId, String account, String previousOrderId, String previousOrderInfo, String previousTransactionId, String verifyUrl) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Game_Pay_User_ID", userId);
        editor.putString("Game_Pay_Account", account);
        editor.putString("Game_Pay_Order_ID", previousOrderId);
        editor.putString("Game_Pay_Order_Info", previousOrderInfo);
        editor.putString("Game_Pay_Transaction_ID", previousTransactionId);
        editor.putString("Game_Pay_Verify_Url", verifyUrl);
        // commit writes synchronously, so the order is on disk before this method returns.
        editor.commit();
    }

    public int getUserId() {
        // A missing key gives 0 here and the string "0" in the other getters, so after
        // clearPreviousOrder every getter returns those defaults.
        return sharedPreferences.getInt("Game_Pay_User_ID", 0);
    }

    public String getAccount() {
        return sharedPreferences.getString("Game_Pay_Account", "0");
    }

    public String getPreviousOrderId() {
        return sharedPreferences.getString("Game_Pay_Order_ID", "0");
    }

    public String getPreviousOrderInfo() {
        return sharedPreferences.getString("Game_Pay_Order_Info", "0");
    }

    public String getPreviousTransactionId() {
        return sharedPreferences.getString("Game_Pay_Transaction_ID", "0");
    }

    public String getPreviousVerifyUrl() {
        return sharedPreferences.getString("Game_Pay_Verify_Url", "0");
    }

    /**
     * These key names must match the ones in storePreviousOrder and the getters, or old values
     * would survive a clear.
     */
    public void clearPreviousOrder() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("Game_Pay_User_ID");
        editor.remove("Game_Pay_Account");
        editor.remove("Game_Pay_Order_ID");
        editor.remove("Game_Pay_Order_Info");
        editor.remove("Game_Pay_Transaction_ID");
        editor.remove("Game_Pay_Verify_Url");
        editor.commit();
    }
}
