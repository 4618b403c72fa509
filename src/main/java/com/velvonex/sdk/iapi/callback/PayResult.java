package com.velvonex.sdk.iapi.callback;

import org.json.JSONObject;

/**
 * Payload of a pay step (server content or the order sent) and its message.
 */
public class PayResult {

    private JSONObject payInfo;
    private String message;

    public PayResult(JSONObject payInfo, String msg) {
        this.payInfo = payInfo;
        this.message = msg;
    }

    public JSONObject getPayInfo() {
        return payInfo;
    }

    public String getMessage() {
        return message;
    }
}
