package com.velvonex.sdk.bean;

import java.io.Serializable;

/**
 * Function Description: pay information the game passes to VelvonexSDK.pay. Serializable, so it
 * travels to the pay screen as the "action_params" extra.
 */
public class PayInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The game's own order id (out_trade_no).
     */
    private String orderId;
    /**
     * Amount in cents, as text.
     */
    private String amount;
    private String currencyCode;
    /**
     * Currency the store actually charges in, when it differs from currencyCode.
     */
    private String realCurrencyCode;
    private String velvonexProductId;
    private String productName;
    private String count;
    /**
     * Game server address told of the payment (request_url).
     */
    private String notifyUrl;
    /**
     * Order id on the Velvonex server (order_sn).
     */
    private String velvonexOrderId;
    private RoleInfo roleInfo;
    /**
     * Pay channel id (payments_channel_id).
     */
    private int platform;
    private String cashBack;
    private String rate;

    public PayInfo() {

    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getRealCurrencyCode() {
        return realCurrencyCode;
    }

    public void setRealCurrencyCode(String realCurrencyCode) {
        this.realCurrencyCode = realCurrencyCode;
    }

    public String getVelvonexProductId() {
        return velvonexProductId;
    }

    public void setVelvonexProductId(String velvonexProductId) {
        this.velvonexProductId = velvonexProductId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getVelvonexOrderId() {
        return velvonexOrderId;
    }

    public void setVelvonexOrderId(String velvonexOrderId) {
        this.velvonexOrderId = velvonexOrderId;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getCashBack() {
        return cashBack;
    }

    public void setCashBack(String cashBack) {
        this.cashBack = cashBack;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
