/*
 * Carries one purchase through the two server calls in GooglePayManager. The receipt fields and
 * purchase token come from the billing purchase, the product and role data are stored as JSON
 * strings, and the developer payload is filled in only after the order check returns a pay_token.
 * verifyGooglePay sends every field except the token, which is used afterwards to consume the
 * purchase.
 */
package com.common.lib.billing;

public class PurchaseRecord {

    /**
     * 需要上传的消费凭证内容  --原内容
     */
    private String originalJson;

    /**
     * 需要上传的消费凭证内容  --签名
     */
    private String signature;

    /**
     * 需要上传的消费凭证内容  --透传得单信息
     */
    private String developerPayload;

    /**
     * 游戏角色信息
     */
    private String consumerData;

    /**
     * 游戏商品信息
     */
    private String productData;

    /**
     * 消耗的token
     */
    private String purchaseToken;



    public String getConsumerData() {
        return consumerData;
    }

    public void setConsumerData(String consumerData) {
        this.consumerData = consumerData;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getProductData() {
        return productData;
    }

    public void setProductData(String productData) {
        this.productData = productData;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
