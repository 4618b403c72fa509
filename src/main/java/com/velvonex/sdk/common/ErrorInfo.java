package com.velvonex.sdk.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error text handed to the game inside a result, as {"msg": "..."}.
 */
public class ErrorInfo {

    private String msg;

    public ErrorInfo(String msg) {
        this.msg = msg;
    }

    public static JSONObject errorInfoToJsonObject(ErrorInfo errorInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", errorInfo.msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
