/*
 * Computes a request signature for a Model. getSign joins each non-null field as "&name=value" in
 * a fixed alphabetical order of names and appends the pay sign from CoreConfig. It then drops the
 * leading '&' and returns Cryptography.md5 of the resulting string.
 */
package com.velvonex.sdk.utils;

import android.content.Context;

import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.http.Model;

import org.json.JSONArray;

public class UrlParamsUtil {

    /**
     * 生成签名
     */
    public static String getSign(Context context, Model bean) {
        // The order of these appends fixes the signed string; reordering them or adding a field
        // changes every signature the server must match.
        StringBuilder sb = new StringBuilder();
        if (bean.getAnalysis_data() != null) {
            sb.append("&analysis_data=" + bean.getAnalysis_data().toString());
        }
        if (bean.getChannel_platform() != null) {
            sb.append("&channel_platform=" + bean.getChannel_platform().toString());
        }
        if (bean.getChannel_product() != null) {
            sb.append("&channel_product=" + bean.getChannel_product().toString());
        }
        if (bean.getClicks() != null) {
            // clicks is wrapped in a JSONArray, so it is signed as JSON array text rather than
            // through its own toString.
            sb.append("&clicks=" + new JSONArray(bean.getClicks()).toString());
        }
        if (bean.getCustom() != null) {
            sb.append("&custom=" + bean.getCustom().toString());
        }
        if (bean.getDevice() != null) {
            sb.append("&device=" + bean.getDevice().toString());
        }
        if (bean.getExtend() != null) {
            sb.append("&extend=" + bean.getExtend().toString());
        }
        if (bean.getFacebook() != null) {
            sb.append("&facebook=" + bean.getFacebook().toString());
        }
        if (bean.getFeedback() != null) {
            sb.append("&feedback=" + bean.getFeedback().toString());
        }
        if (bean.getGame() != null) {
            sb.append("&game=" + bean.getGame().toString());
        }
        if (bean.getGame_product() != null) {
            sb.append("&game_product=" + bean.getGame_product().toString());
        }
        if (bean.getMessage() != null) {
            sb.append("&message=" + bean.getMessage().toString());
        }
        if (bean.getOrder() != null) {
            sb.append("&order=" + bean.getOrder().toString());
        }
        if (bean.getOther() != null) {
            sb.append("&other=" + bean.getOther().toString());
        }
        if (bean.getPayments_channel() != null) {
            sb.append("&payments_channel=" + bean.getPayments_channel().toString());
        }
        if (bean.getRole() != null) {
            sb.append("&role=" + bean.getRole().toString());
        }
        if (bean.getTime() != null) {
            sb.append("&time=" + bean.getTime().toString());
        }
        if (bean.getUser() != null) {
            sb.append("&user=" + bean.getUser().toString());
        }
        if (bean.getVerify() != null) {
            sb.append("&verify=" + bean.getVerify().toString());
        }
        String str = sb.toString();
        // Example: with only time "123" and user "u" set and pay sign "K", the string becomes
        // "&time=123&user=u&K", and substring(1) leaves "time=123&user=u&K". With no fields set,
        // "&K" becomes "K".
        str += "&" + CoreConfig.getInstance(context).getPaySign();
        str = str.substring(1);

        if (bean != null) {
            // Logs the model's string form next to the signing.
            Log.d("model = " + bean.toString());
        }

        return Cryptography.md5(str);
    }
}
