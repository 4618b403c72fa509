/*
 * Reports a Google Play purchase to the game server and then verifies and consumes it.
 * handlePurchase collects the purchase fields and the game role data held in DataStore into a
 * PurchaseRecord, and checkPay sends the order details to the server. When the server answers with
 * code 1, its pay_token becomes the record's developer payload and resetAndVerify starts
 * verification on the main thread. verifyGooglePay consumes the purchase once the server accepts
 * it. Failed verification requests are retried, using the retryCount field shared by all
 * verifications of the single instance.
 */
package com.common.lib.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.common.lib.BaseCommonApi;
import com.common.lib.DataStore;
import com.common.lib.eightdroughtentity.CosumerData;
import com.common.lib.eightdroughtentity.EightdRoughtProductData;
import com.common.lib.eightdroughtentity.UserInfo;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtsdk.Constant;
import com.common.lib.eightdroughtutils.FastJson;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.WebUrlBuilder;
import com.common.lib.eightdroughtwidget.LoadingDialogManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谷歌支付管理器类，负责处理谷歌支付相关业务逻辑
 */
public class GooglePayManager {

    //记录校验失败次数，达到3次后不再重试
    int retryCount = 0;
    /**
     * Used only as the log tag for the server responses and failures below.
     */
    private String tag ="preferenceName";
    private static GooglePayManager instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so
     * retryCount is shared across every purchase handled.
     */
    public static GooglePayManager getInstance() {
        if (instance == null) {
            instance = new GooglePayManager();

        }
        return instance;
    }


    /**
     * Sends the order details to the server. Verification only starts if this request succeeds; a
     * network failure is logged and goes no further.
     */
    private void checkPay(final Context context, final String productId, CosumerData consumerData, PurchaseRecord purchaseRecord) {

        UserInfo.DataBean userInfo = DataStore.getInstance().getUserInfo();
        Map<String, String> params = WebUrlBuilder.buildCommonParams();
        params.put("user_id", userInfo.getId());
        params.put("token", userInfo.getToken());
        //游戏id
        params.put("gid", consumerData.getGame_id());
        params.put("cp_sid", consumerData.getCpsid());
        params.put("role_id", consumerData.getRole_id());
        params.put("role_name", consumerData.getRole_name());

        params.put("product_id", productId);
        params.put("product_name", productId);

        params.put("extension", consumerData.getExtension());
        params.put("adid", DataStore.getInstance().getDeviceInfo().getAdid());
        params.put("pay_channel_id", "10002");
        // 日志中不输出用户token
        Map<String, String> logMap = new HashMap<>(params);
        logMap.remove("token");
        L.e("谷歌支付请求  --- >  " + logMap.toString());
        // device_id is added after logMap was copied, so it is sent to the server but never
        // appears in the log line.
        if (DataStore.getInstance() != null){
            if (DataStore.getInstance().getDeviceInfo() != null){
                params.put("device_id",DataStore.getInstance().getDeviceInfo().getDevice_id()); //device_id
            }
        }
        EightdRoughtUrlHttpUtil.post(Constant.DATA_PURCHASE_ORDERCHECKPAY, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String errorMessage) {
                Log.e(tag, "getOrderId code=" + code + "errorMessage"  + errorMessage);
            }

            @Override
            public void onResponseData(String data) {
                // Loading dialogs are dismissed on any response, including ones whose code is not
                // 1.
                LoadingDialogManager.dismissAllAfter(2);

                Log.e(tag, "onResponseData getOrderId orderCheckPay " + data);
                try {
                    JSONObject jsonObjectRoot = new JSONObject(data);
                    int code = jsonObjectRoot.optInt("code");
                    String msg = jsonObjectRoot.optString("msg");
                    try {
                        if (code == 1 && context != null  ) {
                            JSONObject jsonObject = jsonObjectRoot.optJSONObject("data");
                            // If the response has no "data" object, jsonObject is null and the
                            // exception is caught just below, so verification does not start.
                            String orderNumber_out = jsonObject.optString("pay_token");
                            purchaseRecord.setDeveloperPayload(orderNumber_out);
                            // The record must carry the payload before verification, because
                            // verifyGooglePay sends it as developer_payload.
                            resetAndVerify(context,purchaseRecord);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * 处理谷歌支付流程

     */
    public void handlePurchase(final Context context , Purchase purchase) {
        CosumerData consumerData;
        // 游戏传给支付的订单号
        String extension = DataStore.getInstance().getCosumerData() == null ? "" : DataStore.getInstance().getCosumerData().getExtension();

        // Returns without reporting anything when no service (role) info is stored or the purchase
        // is null.
        if ( DataStore.getInstance().getServiceInfo() == null){
            return;
        }
        if (purchase == null) {
            return;
        }


        consumerData = new CosumerData();
        consumerData.setRole_id(DataStore.getInstance().getServiceInfo().getRole_id());
        consumerData.setRole_name(DataStore.getInstance().getServiceInfo().getRole_name());
        consumerData.setCpsid(DataStore.getInstance().getServiceInfo().getSid());
        consumerData.setExtension(extension);
        consumerData.setGame_id(DataStore.getInstance().getGameParams().getGid());


        try {
            final String productId;
            // Only the first product id of the purchase is used; a purchase with no ids throws,
            // and the exception is silently ignored below.
            productId = purchase.getSkus().get(0);

            // 设置商品信息
            EightdRoughtProductData productData = new EightdRoughtProductData();
            productData.setId(productId);
            // Only the id and the USD currency code are filled in; price and title are left empty.
            productData.setPrice("");
            productData.setTitle("");
            productData.setPrice_amount("");
            productData.setPrice_currency_code("USD");

            // Stores the product in DataStore as well, where other code can read it.
            DataStore.getInstance().setProductData(productData);

            //设置凭证
            PurchaseRecord purchaseRecord = new PurchaseRecord();

            purchaseRecord.setOriginalJson(purchase.getOriginalJson());
            purchaseRecord.setSignature(purchase.getSignature());
            purchaseRecord.setPurchaseToken(purchase.getPurchaseToken());
            // The product and consumer data are stored as JSON strings, and verifyGooglePay sends
            // them unchanged as product_data and consumer_data.
            purchaseRecord.setProductData(FastJson.toJson(productData).toString());
            purchaseRecord.setConsumerData(FastJson.toJson(consumerData).toString());

            //请求服务器发单
            checkPay(context, productId, consumerData, purchaseRecord);
        } catch (Exception ignored) {
        }
    }



    /**
     * 校验谷歌支付凭证，失败时重试，最多请求3次
     */
    public void verifyGooglePay(final Context context,final PurchaseRecord purchaseRecord) {

        // The server checks the purchase JSON and signature it receives here; none of the common
        // parameters or the token are added to this request.
        Map<String, String> params = new HashMap<>();
        params.put("inapp_purchase_data", purchaseRecord.getOriginalJson());
        params.put("inapp_data_signature", purchaseRecord.getSignature());
        params.put("consumer_data", purchaseRecord.getConsumerData());
        params.put("product_data", purchaseRecord.getProductData());


        params.put("developer_payload", purchaseRecord.getDeveloperPayload());

        EightdRoughtUrlHttpUtil.post(Constant.DATA_PURCHASE_GOOGLEPAYVERIFY, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String errorMessage) {
                Log.e(tag, "googlePayVerify onFailureData " + code + errorMessage);
                // retryCount counts failures since the last reset, and the retry stops once it
                // reaches 3. For example, a failure raises it to 1 and a retry is sent, a second
                // failure raises it to 2 and another retry is sent, and a third failure raises it
                // to 3 with no further request. That makes three requests in all.
                retryCount++;
                if (retryCount < 3) {
                    verifyGooglePay(context, purchaseRecord);
                }
            }

            @Override
            public void onResponseData(String data) {
                Log.e(tag, "googlePayVerify onResponseData " + data);
                try {
                    JSONObject jsonObjectRoot = new JSONObject(data);
                    int code = jsonObjectRoot.optInt("code");
                    String msg = jsonObjectRoot.optString("msg");
                    // Only code 1 consumes the purchase. Any other code, or an unparsable body,
                    // ends the flow without a retry.
                    if (code == 1 ) {
                        BaseCommonApi.consumePre(purchaseRecord.getPurchaseToken());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Call this after the developer payload is set. It clears the failure count so that each
     * purchase gets its own three attempts.
     */
    public void resetAndVerify(final Context context,final PurchaseRecord purchaseRecord){
        try {

            // The reset and the first request run in a task posted to the main thread rather than
            // directly in the caller.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    retryCount = 0;
                    verifyGooglePay(context, purchaseRecord);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
