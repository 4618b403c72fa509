/*
 * Converts dp to pixels for a Context by delegating to UtilsHelper.dip2px.
 */
package com.velvonex.sdk.utils;

import android.content.Context;

import com.pelvero.jz3d.utils.UtilsHelper;

public class DensityUtil {

    /**
     * dp 转 px (四舍五入)
     */
    public static int dip2px(Context context, float dpValue) {
        return UtilsHelper.dip2px(context, dpValue);
    }
}
