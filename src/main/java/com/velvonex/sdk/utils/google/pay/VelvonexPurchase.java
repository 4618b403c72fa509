package com.velvonex.sdk.utils.google.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 的购买凭据 (原始 json + 签名) ; 用 Gson 写成 channel_data 发给服务器 , 再从服务器的回复中读回 , 所以 token 也是字段
 */
public class VelvonexPurchase {
    private String originalJson;
    private String signature;
    private String purchaseToken;

    public VelvonexPurchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        JSONObject json = new JSONObject(originalJson);
        this.purchaseToken = json.optString("token", json.optString("purchaseToken"));
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
