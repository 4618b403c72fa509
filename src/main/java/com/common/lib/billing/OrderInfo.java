/*
 * Holds one locally kept purchase order: the receipt fields (original JSON, signature, purchase
 * token), the platform order id used to match orders, and the attached product and consumer data.
 * OrderStorage serializes lists of these with Gson, so the field names are the stored JSON keys.
 * Renaming a field makes previously saved values load with their initial values.
 */
package com.common.lib.billing;

import com.common.lib.eightdroughtentity.CosumerData;
import com.common.lib.eightdroughtentity.EightdRoughtProductData;

//定义订单类
public class OrderInfo {

    /**
     * Product and consumer data are kept as objects here, while PurchaseRecord holds the same data
     * as JSON strings.
     */
    private EightdRoughtProductData productData = null;
    private CosumerData consumerData = null;
    /**
     * The string fields start as empty rather than null, so the TextUtils.isEmpty checks in
     * OrderManager treat unset and blank values alike.
     */
    private String developerPayload = "";
    private String originalJson = "";
    private String signature = "";
    private String transactionId = "";
    private String platformOrderId = "";
    /**
     * purchaseToken, platformOrderId, signature and originalJson must all be non-empty for
     * OrderManager.startSyncOrder to resubmit the order.
     */
    private String purchaseToken = "";
    private String orderNumber;
    private int state = 0;
    private int supplementCount = 0;



    public String getSignature() {
        return signature;
    }

    public void setConsumerData(CosumerData consumerData) {
        this.consumerData = consumerData;
    }

    public void setProductData(EightdRoughtProductData productData) {
        this.productData = productData;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSupplementCount(int supplementCount) {
        this.supplementCount = supplementCount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public int getSupplementCount() {
        return supplementCount;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public CosumerData getConsumerData() {
        return consumerData;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public EightdRoughtProductData getProductData() {
        return productData;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public int getState() {
        return state;
    }
}
