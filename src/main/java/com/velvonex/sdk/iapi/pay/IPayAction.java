/*
 * Declares the payment component on top of IAction: starting and initialising payments, market and
 * SKU queries, building, confirming and fetching orders, pre-record queries and storage of "omit"
 * orders keyed by an int response code. Order requests are http Model objects produced by the
 * create methods from a PayInfo, and most results return through an ApiCallBack of PayResult.
 */
package com.velvonex.sdk.iapi.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.velvonex.sdk.bean.MidasInfo;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface IPayAction extends IAction {

    void startPay(Context context, PayInfo payInfo, ApiCallBack<PayResult> callback);

    void initPay(Activity activity, MidasInfo midasInfo, ApiCallBack<String> apiCallBack);

    void getMarketInfo(MidasInfo midasInfo, ApiCallBack<String> apiCallBack);

    void getSkuDetails(Context ctx, List<String> productIds, ApiCallBack<Map<String, JSONObject>> callback);

    /**
     * Takes a response code and an Android Handler and returns an int.
     */
    int initIPay(int responseCode, Handler handler);

    @Override
    void setGameContext(Context context);

    @Override
    Context getGameContext();

    void onDestroy();

    void sendStartPay(String type);

    void sendInAppPurchaseData(String json);

    void notifyObserverPaySuccess(PayInfo info);

    void getPayChannelProductId(Context ctx, Model model, ApiCallBack<PayResult> callback);

    void queryPreRecord(Context ctx, ApiCallBack<PayResult> callback);

    void confirmMidasOrderInfo(Model model, ApiCallBack<PayResult> callback);

    void confirmOrderInfo(Model model, ApiCallBack<PayResult> apiCallBack);

    void getOrderInfo(Model model, ApiCallBack<PayResult> callback);

    /**
     * Both create methods turn a PayInfo into an http Model, the type the confirm and getOrderInfo
     * methods accept.
     */
    Model createMidasOrderParams(PayInfo payInfo);

    void invokePayUI(PayInfo payInfo, ApiCallBack<PayResult> callback);

    Model createOrderParams(PayInfo payInfo);

    /**
     * The save, get, clear and has methods share an int responseCode as their key, with purchase
     * data held as a String.
     */
    void saveOmitOrder(int responseCode, String purchaseData);

    String getOmitOrder(int responseCode);

    void clearOmitOrder(int responseCode);

    boolean hasOmitOrder(int responseCode);

    void invokeQueryPreRecord(ApiCallBack<PayResult> callback);

    void saveReplenishment(Model model);

    /**
     * Returns the PayResult callback instead of taking one.
     */
    ApiCallBack<PayResult> getGamePayCallback();

    void getRepairOrderInfo(String oderId, ApiCallBack<PayInfo> apiCallBack);

}
