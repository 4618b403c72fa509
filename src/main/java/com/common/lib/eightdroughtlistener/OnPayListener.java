package com.common.lib.eightdroughtlistener;

/**
 * 支付回调
 */

public interface OnPayListener {

    //支付成功
    void onSuccess(String orderNumber);

    //支付失败
    void onFailed(int code, String msg);
}
