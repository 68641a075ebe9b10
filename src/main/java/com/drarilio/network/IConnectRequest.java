/*
 * Callback pair used by DateConnect: parsed JSON with its key, or the key with an error message.
 */
package com.drarilio.network;

import org.json.JSONObject;

public interface IConnectRequest {
    public void httpResult(JSONObject httpResult,String key);
    public void httpError(String errorCode,String errorMessage);
}
