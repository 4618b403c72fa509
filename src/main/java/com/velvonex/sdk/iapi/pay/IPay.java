/*
 * Contract for a payment backend. It covers setup with a MidasInfo, market and product lookups,
 * the purchase itself and a query for earlier records, each reporting through an ApiCallBack.
 * getPlatformCode names the platform, and getRequestCode with isHandleActivityResult let the host
 * tell which activity results belong to it.
 */
package com.velvonex.sdk.iapi.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.velvonex.sdk.bean.MidasInfo;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One native pay platform, named with its channel id in nativePay.properties.
 */
public interface IPay {

    /**
     * The callback's PayResult carries the order sent or the server's content, with a message.
     */
    void pay(Context context, PayInfo payInfo, ApiCallBack<PayResult> callback);

    void init(Activity activity, MidasInfo midasInfo, ApiCallBack<String> callback);

    void getMarketInfo(MidasInfo midasInfo, ApiCallBack<String> callback);

    /**
     * Answers with a map from String keys to JSON details for the requested product ids.
     */
    void getSkuDetails(Context context, List<String> productIds, ApiCallBack<Map<String, JSONObject>> callback);

    void queryPreRecord(Context context, ApiCallBack<PayResult> callback);

    void setUIHandler(Handler handler);

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean isHandleActivityResult(int requestCode);

    int getPlatformCode();

    int getRequestCode();

}
