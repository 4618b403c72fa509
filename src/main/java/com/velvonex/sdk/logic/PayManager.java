/*
 * Lazily created singleton over SPUtil that keeps one pending order string per pay type. Saving
 * again under the same type overwrites the earlier order, and clearing removes the key.
 */
package com.velvonex.sdk.logic;

import android.content.Context;

import com.velvonex.sdk.utils.SPUtil;

/**
 * 保存待补单的订单 (确认失败的订单) , 每个支付类型一条 , 存在 velvonex_oder_file 中 , key 为支付类型
 */
public class PayManager {

    private static PayManager mInstance;

    private PayManager() {
    }

    public static PayManager newInstance() {
        if (mInstance == null) {
            mInstance = new PayManager();
        }
        return mInstance;
    }

    /**
     * @return 保存的订单 , 没有时返回 ""
     */
    public String getStoredOmitOrder(int payType, Context context) {
        // The key is the pay type as text; for example, pay type 3 is stored under "3".
        return SPUtil.getStringFromSharedPreferences(context, String.valueOf(payType), SPUtil.VELVONEX_ODER_FILE);
    }

    public void clearStoredOmitOrder(int payType, Context context) {
        SPUtil.removeValueFromSharedPreferences(context, String.valueOf(payType), SPUtil.VELVONEX_ODER_FILE);
    }

    /**
     * The order string is stored as given, replacing any earlier one for this pay type.
     */
    public void saveOmitOrder(int payType, String order, Context context) {
        SPUtil.saveToSharedPreferences(context, String.valueOf(payType), order, SPUtil.VELVONEX_ODER_FILE);
    }
}
