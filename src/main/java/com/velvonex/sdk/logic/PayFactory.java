/*
 * Looks up the IPay class name for a pay code through PayConfiguration and instantiates it
 * reflectively. Each call therefore returns a new object.
 */
package com.velvonex.sdk.logic;

import com.velvonex.sdk.configuration.PayConfiguration;
import com.velvonex.sdk.iapi.pay.IPay;
import com.velvonex.sdk.utils.Log;

/**
 * 按支付渠道创建 IPay : 类名来自 nativePay.properties (PayConfiguration) , -999 取 default
 */
public class PayFactory {

    /**
     * @return 新建的 IPay ; 配置里没有对应的类或者无法创建时返回 null
     */
    public static IPay getIpayInstance(int code) {
        String className = PayConfiguration.getInstance().getPayPlatformClass(code);
        if (className == null) {
            Log.e("PayFactory no pay class for code " + code);
            return null;
        }
        try {
            // The name is trimmed and needs an accessible no-argument constructor. A lookup
            // failure, a construction failure or a failed cast to IPay is logged and yields null.
            return (IPay) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.e("PayFactory can not create " + className + " : " + e);
            return null;
        }
    }
}
