package com.velvonex.sdk.iapi.callback;

import org.json.JSONObject;

/**
 * Payload of a Twitter share, read by the game.
 */
public class TwitterResult {

    private JSONObject result;

    public TwitterResult(JSONObject result) {
        this.result = result;
    }

    public JSONObject getResult() {
        return result;
    }
}
