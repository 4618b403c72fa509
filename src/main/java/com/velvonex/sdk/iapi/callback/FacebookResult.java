package com.velvonex.sdk.iapi.callback;

import org.json.JSONObject;

/**
 * Payload of a Facebook (or share content) call, read by the game.
 */
public class FacebookResult {

    private JSONObject result;

    public FacebookResult(JSONObject result) {
        this.result = result;
    }

    public JSONObject getResult() {
        return result;
    }
}
