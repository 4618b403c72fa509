/*
 * Runs an in-app purchase through the Play Billing client. pay connects, fetches the store product
 * id from the server, and first settles any saved unconfirmed order or unconsumed earlier
 * purchase; otherwise it queries the SKU, creates a server order, launches the billing flow and,
 * when onPurchasesUpdated fires, confirms the order with the server and consumes the purchase.
 * Every outcome passes through notifyPayResult, whose dialog listener finally calls the game
 * callback, clears both busy flags and posts the status to the optional UI handler. getSkuDetails
 * and queryPreRecord open their own connections and close them through dispose. State such as
 * mPayInfo, mPayParams and mGoogleProductId is shared across the asynchronous callbacks, so the
 * purchase path relies on pay having run first.
 */
package com.velvonex.sdk.framework.business.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvonex.googleiap.R;
import com.velvonex.sdk.bean.MidasInfo;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.configuration.ActionClassConfiguration;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.pay.IPay;
import com.velvonex.sdk.iapi.pay.IPayAction;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.utils.google.pay.VelvonexPurchase;
import com.velvonex.sdk.widget.DialogHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * google内购支付
 */

public class GooglePlayPay implements IPay, PurchasesUpdatedListener {

    /**
     * Returned by getRequestCode and matched by isHandleActivityResult; onActivityResult has no
     * body, so nothing acts on it here.
     */
    public static final int REQUEST_CODE = 10000;

    /**
     * Filled from the server in getGoogleProductId before checkOmitOrder runs; it is the only SKU
     * queried and the id unconsumed purchases are matched against.
     */
    private String mGoogleProductId = "";

    /**
     * Replaced by each of pay, getSkuDetails and queryPreRecord. launchBillingFlow casts it to
     * Activity, so a non-Activity context ends in that method's catch with a 202 result.
     */
    private Context mContext;

    /**
     * Set by pay and queryPreRecord; MyCountdownListener and queryAllInventory are the only places
     * that call it.
     */
    private ApiCallBack<PayResult> gameApiCallback; //游戏接入方设置的支付回调

    private IPayAction mPayAction;
    /**
     * Holds the request given to pay; getVelvonexOrderId writes the store currency and the server
     * order id back into this same object.
     */
    private PayInfo mPayInfo; //user传过来的原始参
    private PayInfo mPayParams; //支付参数，补单时为补单信息
    /**
     * Built lazily with this class as the purchase listener; dispose ends the connection and nulls
     * it, so the next call builds a fresh client.
     */
    private BillingClient billingClient;


    /**
     * In-memory guard for onPurchasesUpdated only, separate from the persisted "ispaying"
     * preference that queryPreRecord reads.
     */
    private boolean isPaying; //是否正在支付

    private long queryPayTime = 0;  //上一次通知游戏存在未消耗订单的时间戳

    /**
     * Set when onPurchasesUpdated accepts a callback; the next one must arrive at least 2000 ms
     * later.
     */
    private long lockTime = 0;  //上一次处理支付结果的时间戳

    /**
     * Set when consumeGoods proceeds; a second call within 1500 ms returns without consuming or
     * reporting.
     */
    private long consumeTime = 0;  //上一次消费商品的时间戳

    /**
     * Optional; after each result dialog it receives a Message whose arg1 is the status code.
     */
    private Handler handler;

    @Override
    public void setUIHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Resets isPaying, stores the callback and fetches a fresh pay action for every call; the
     * result arrives later through the game callback, not as a return value.
     */
    @Override
    public void pay(Context context, PayInfo payInfo, ApiCallBack<PayResult> callback) {
        Log.d("google_iap:5.0.2");
        mContext = context;
        isPaying = false;
        gameApiCallback = callback;
        mPayInfo = payInfo;
        mPayAction = ActionClassConfiguration.newInstance().getPayAction(mContext);
        initGooglePay();
    }

    private void initGooglePay() {
        // Reuses a client left open by an earlier call; dispose is what forces a rebuild.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mContext)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }

        // Either a failed setup or a later disconnect, even one during an ongoing payment, reports
        // 202.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Persisted before the product id request so a queryPreRecord call made during
                    // the payment returns early; the result dialog, dispose and some error paths
                    // set it back to false.
                    SPUtil.saveToSharedPreferences(mContext, "ispaying", true, "velvonex_file");
                    Log.d("GooglePlayPay startConnection success");
                    getGoogleProductId();

                } else {
                    notifyPayResult(202, mContext.getString(R.string.velvonex_pay_fail));
                    Log.e(" Billing API version is not supported for the type requested");
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                // 连接断开时的操作
                Log.e("GooglePlayPay onBillingServiceDisconnected");
                notifyPayResult(202, mContext.getString(R.string.velvonex_pay_fail));
            }

        });
    }

    /**
     * 向服务器获取管理后台设置的googleProductId
     */
    private void getGoogleProductId() {
        Log.d("getGoogleProductId");
        // The server answers 208 with the store product id under channel_product_id; any other
        // status reports that response's message as a failure.
        mPayAction.getPayChannelProductId(mContext, mPayAction.createOrderParams(mPayInfo), new ApiCallBack<PayResult>() {

            @Override
            public void onFinished(int statusCode, PayResult payResult) {
                //208：获取渠道商品id成功
                if (statusCode == 208) {
                    try {
                        // getString throws when the key is missing; the catch clears the persisted
                        // flag before reporting the exception message.
                        mGoogleProductId = payResult.getPayInfo().getString("channel_product_id");
                        checkOmitOrder();

                    } catch (Exception e) {
                        SPUtil.saveToSharedPreferences(mContext, "ispaying", false, "velvonex_file");
                        e.printStackTrace();
                        notifyPayResult(202, e.getMessage());
                    }

                } else {
                    notifyPayResult(202, payResult.getMessage());
                }

            }
        });

    }

    /**
     * 检查本地是否有待补单的订单信息
     */
    private void checkOmitOrder() {
        Log.d("checkOmitOrder");

        // A saved unconfirmed order takes priority over unconsumed store purchases and over a new
        // purchase; its fields are copied onto mPayParams in confirmOmitOrder.
        if (mPayAction.hasOmitOrder(mPayInfo.getPlatform())) {
            mPayParams = mPayInfo; //直接走confirm流程即可

            String orderInfo = mPayAction.getOmitOrder(getPlatformCode());
            confirmOmitOrder(orderInfo);
        } else {
            queryUnConsumed();
        }
    }

    /**
     * 查询未消费的订单
     */
    private void queryUnConsumed() {
        Log.d("queryUnConsumed");

        try {
            // Only in-app items are listed, and only those whose SKU equals mGoogleProductId are
            // looked at.
            Purchase.PurchasesResult purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (purchases.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null &&
                    purchases.getPurchasesList() != null && !purchases.getPurchasesList().isEmpty()) {
                for (Purchase purchase : purchases.getPurchasesList()) {
                    // A PURCHASED match is repaired and an UNSPECIFIED_STATE match fails; a
                    // PENDING match neither returns nor fails, so the loop ends and a new purchase
                    // starts with empty channel data.
                    if (purchase.getSku().equals(mGoogleProductId)) {
                        //购买完成待消耗
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            getRepairOrderInfo(purchase);
                            return;
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                            notifyPayResult(202, mContext.getString(R.string.velvonex_pay_fail));
                            return;
                        }
                    }
                }
            }

            //没有未消耗的订单，查询商品，支付
            querySkuDetailsAsync("");

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("queryUnConsumed:" + e.getMessage());
            // Any exception while listing purchases also falls back to a new purchase with no
            // channel data.
            querySkuDetailsAsync("");
        }

    }

    /**
     * 向服务器查询补单信息
     */
    private void getRepairOrderInfo(Purchase purchase) {
        // This progress dialog stays up until launchBillingFlow or notifyPayResult hides it.
        DialogHelper.showProgressDialog(mContext, R.string.velvonex_remedy_order_process);

        if (purchase.getAccountIdentifiers() != null && !TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {

            mPayAction.getRepairOrderInfo(purchase.getAccountIdentifiers().getObfuscatedProfileId(), new ApiCallBack<PayInfo>() {

                @Override
                public void onFinished(int statusCode, PayInfo payInfo) {
                    // Status 0 means the order was found: the encoded purchase is attached as
                    // channel data and confirmed directly, without a new order or billing flow.
                    if (statusCode == 0) {//有补单信息，做后续校验
                        mPayParams = payInfo;
                        Model orderParams = mPayAction.createOrderParams(mPayParams);
                        orderParams.getChannel_product().setChannel_data(encodeGooglePurchase(purchase));
                        confirmOrder(orderParams);

                    } else {
                        //无补单信息或接口失败，走下单流程
                        querySkuDetailsAsync(encodeGooglePurchase(purchase));
                    }

                }
            });

        } else {
            // Without a profile id the purchase is still passed along as channel data, so
            // getVelvonexOrderId creates a new order and confirms it rather than launching the
            // billing flow.
            querySkuDetailsAsync(encodeGooglePurchase(purchase));
        }

    }


    /**
     * 查询游戏内支持的商品的信息
     */
    private void querySkuDetailsAsync(String channelData) {
        Log.d("querySkuDetailsAsync");
        final String finalChannelData = channelData;
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        // A single-element list, so only the first returned detail is ever used.
        List<String> skus = Arrays.asList(mGoogleProductId);
        builder.setSkusList(skus).setType(BillingClient.SkuType.INAPP);

        if (billingClient != null) {
            billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // A non-OK code, a null list or an empty list all report the unknown-error
                    // text.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                        SkuDetails skuDetails = skuDetailsList.get(0);
                        getVelvonexOrderId(finalChannelData, skuDetails);

                    } else {
                        notifyPayResult(202, mContext.getString(R.string.velvonex_unknown_error));
                    }

                }
            });

        } else {
            notifyPayResult(202, mContext.getString(R.string.velvonex_pay_fail_again));
        }

    }


    /**
     * 获取聚合支付的订单信息
     *
     * @param channelData 已有的订单信息，如果为空就会去唤起支付
     */
    private void getVelvonexOrderId(String channelData, SkuDetails skuDetails) {
        Log.d("getVelvonexOrderId");
        // Copies the store's currency onto mPayInfo before the order is created, so the server
        // order carries the currency the store will charge.
        mPayInfo.setRealCurrencyCode(skuDetails.getPriceCurrencyCode());

        mPayAction.getOrderInfo(mPayAction.createOrderParams(mPayInfo), new ApiCallBack<PayResult>() {
            @Override
            public void onFinished(int statusCode, PayResult payResult) {
                //203：下单成功
                if (statusCode == 203) {
                    try {
                        mPayInfo.setVelvonexOrderId(payResult.getPayInfo().getJSONObject("order").getString("order_sn"));
                        mPayParams = mPayInfo; //该场景下支付参数都是以pay传入为准
                        //如果有补单信息，那么就跳过拉起支付的流程
                        if (!TextUtils.isEmpty(channelData)) {
                            Model orderParams = mPayAction.createOrderParams(mPayParams);
                            orderParams.getChannel_product().setChannel_data(channelData);
                            confirmOrder(orderParams);

                        } else {
                            launchBillingFlow(skuDetails);
                        }

                    } catch (Exception e) {
                        notifyPayResult(202, e.getMessage());
                    }
                } else if (statusCode == 202) {
                    notifyPayResult(statusCode, payResult.getMessage());
                }
            }
        });

    }

    /**
     * 唤起google支付界面
     */
    public void launchBillingFlow(SkuDetails skuDetails) {
        Log.d("launchBillingFlow");

        try {
            DialogHelper.hideProgressDialog();
            // Only a failure to launch is handled here; the purchase outcome arrives later in
            // onPurchasesUpdated.
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(AccountManager.newInstance().getUser().getUid())
                    .setObfuscatedProfileId(mPayParams.getVelvonexOrderId())
                    .setSkuDetails(skuDetails)
                    .build();


            int responseCode = billingClient.launchBillingFlow((Activity) mContext, flowParams).getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {

                // The raw response code is appended with no separator; for example code 3 yields
                // the unknown-error text followed by "3".
                notifyPayResult(202, mContext.getString(R.string.velvonex_unknown_error) + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("launchBillingFlow:" + e.getMessage());
            notifyPayResult(202, mContext.getString(R.string.velvonex_pay_fail_again));
        }

    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Purchase updates inside 2000 ms of the last handled one, or while one is still being
        // handled, are dropped, so a repeated callback cannot start a second confirm and consume
        // for the same purchase. isPaying is cleared again only by the result dialog's callback or
        // by an empty OK result.
        if (System.currentTimeMillis() - lockTime < 2000 || isPaying) {
            Log.d("lockTime out");
            return;
        }

        isPaying = true;
        lockTime = System.currentTimeMillis();
        Log.d("onPurchasesUpdated:" + result.getResponseCode());

        // Only the first purchase in the list is handled. Cancellation reports 201 and every other
        // non-OK code reports 202, both through the result dialog.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null && purchases.size() > 0) {
                Purchase purchase = purchases.get(0);
                checkResponseOrderStatus(purchase);

            } else {
                isPaying = false;
                SPUtil.saveToSharedPreferences(mContext, "ispaying", false, "velvonex_file");
            }

        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            notifyPayResult(201, mContext.getString(R.string.velvonex_pay_cancel));

        } else {
            notifyPayResult(202, mContext.getString(R.string.velvonex_pay_fail));
        }

    }


    /**
     * 根据购买状态确认订单或通知支付结果
     */
    private synchronized void checkResponseOrderStatus(Purchase purchase) {
        try {
            // A PURCHASED result is matched to its server order through the profile id. Unlike
            // getRepairOrderInfo there is no new-order fallback: a lookup failure reports the fail
            // tip, and null account identifiers throw into the catch below.
            switch (purchase.getPurchaseState()) {
                case Purchase.PurchaseState.PURCHASED:
                    mPayAction.getRepairOrderInfo(purchase.getAccountIdentifiers().getObfuscatedProfileId(), new ApiCallBack<PayInfo>() {
                        @Override
                        public void onFinished(int statusCode, PayInfo payInfo) {
                            if (statusCode == 0) {

                                mPayParams = payInfo;
                                Model orderParams = mPayAction.createOrderParams(mPayParams);
                                orderParams.getChannel_product().setChannel_data(encodeGooglePurchase(purchase));
                                confirmOrder(orderParams);
                            } else {
                                notifyPayResult(202, mContext.getString(R.string.velvonex_pay_fail_tip));
                            }
                        }

                    });
                    break;

                // A pending purchase is reported with 213 and left unconsumed.
                case Purchase.PurchaseState.PENDING:
                    notifyPayResult(213, mContext.getString(R.string.velvonex_pay_pending));
                    break;

                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                default:
                    notifyPayResult(202, mContext.getString(R.string.velvonex_pay_fail));
                    break;
            }


        } catch (Exception e) {
            e.printStackTrace();
            notifyPayResult(202, mContext.getString(R.string.velvonex_pay_fail_tip));

        }


    }

    /**
     * 下单以及发货成功之后，调用此方法消费商品
     */
    private void consumeGoods(VelvonexPurchase velvonexPurchase) {
        // The purchase token is consumed only after the server has confirmed the order (status
        // 205), so a crash or failure before this point leaves the purchase visible to
        // queryUnConsumed.
        if (System.currentTimeMillis() - consumeTime < 1500) {
            Log.d("consumer time out");
            return;
        }

        consumeTime = System.currentTimeMillis();
        Log.d("consumerGoods");
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(velvonexPurchase.getPurchaseToken())
                        .build();

        if (billingClient != null) {
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Removing the saved order on success stops checkOmitOrder from confirming
                        // the same order again on the next pay.
                        if (mPayAction.hasOmitOrder(getPlatformCode())) {
                            mPayAction.clearOmitOrder(getPlatformCode());
                        }

                        // The game hears success through the dialog first, and observers receive
                        // mPayParams, the parameters of the order that was actually confirmed.
                        notifyPayResult(200, "");
                        mPayAction.notifyObserverPaySuccess(mPayParams);

                    } else {
                        notifyPayResult(202, billingResult.getDebugMessage());
                    }
                }
            });

        } else {
            notifyPayResult(202, mContext.getString(R.string.velvonex_pay_fail_tip));
        }

    }

    /**
     * 补单成功后请求服务器发货
     */
    private void confirmOmitOrder(String orderInfo) {
        // orderInfo is the JSON that confirmApiCallback saved on status 206. Its order and product
        // fields overwrite mPayParams, so the success notification describes the saved order
        // rather than the current request.
        Log.d("confirmOmitOrder:" + orderInfo);

        try {
            DialogHelper.showProgressDialog(mContext, R.string.velvonex_remedy_order_process);
            //回调里面是需要用到这个参，防止被转义，所以用此方法

            Model googleOrder = new GsonBuilder().disableHtmlEscaping().create().fromJson(orderInfo, Model.class);
            if (mPayAction == null) {
                mPayAction = ActionClassConfiguration.newInstance().getPayAction(mContext);
            }

            mPayParams.setVelvonexOrderId(googleOrder.getOrder().getOrder_sn());
            mPayParams.setCount(googleOrder.getGame_product().getProduct_count());
            mPayParams.setProductName(googleOrder.getGame_product().getProduct_name());
            mPayParams.setVelvonexProductId(googleOrder.getGame_product().getProduct_id());
            mPayParams.setOrderId(googleOrder.getGame_product().getOut_trade_no());
            mPayParams.setAmount(googleOrder.getGame_product().getCurrency_amount());
            mPayAction.confirmOrderInfo(googleOrder, confirmApiCallback);

        } catch (Exception e) {
            DialogHelper.hideProgressDialog();

            // Bad or incomplete saved JSON is discarded and the persisted flag cleared, with no
            // result dialog shown.
            mPayAction.clearOmitOrder(getPlatformCode());
            SPUtil.saveToSharedPreferences(mContext, "ispaying", false, "velvonex_file");
        }

    }

    /**
     * 请求服务器确认订单
     */
    private void confirmOrder(Model map) {
        // Shares confirmApiCallback with confirmOmitOrder, so both paths end in the same consume
        // or save-for-later handling.
        Log.d("confirmOrder:" + map.toString());

        try {
            DialogHelper.showProgressDialog(mContext, R.string.velvonex_confirm_order_process);
            if (mPayAction == null) {
                mPayAction = ActionClassConfiguration.newInstance().getPayAction(mContext);
            }

            mPayAction.confirmOrderInfo(map, confirmApiCallback);

        } catch (Exception e) {
            e.printStackTrace();
            notifyPayResult(202, mContext.getString(R.string.velvonex_pay_fail_tip));
        }

    }

    /**
     * confirm请求回调
     */
    private ApiCallBack<PayResult> confirmApiCallback = new ApiCallBack<PayResult>() {
        // On 205 the purchase to consume is rebuilt from the server's echoed channel data, not
        // from local state, so the token consumed is the one the server confirmed.
        @Override
        public void onFinished(int statusCode, PayResult payResult) {
            switch (statusCode) {
                //205：confirm成功，消费商品
                case 205:

                    Model googleOrder = new Gson().fromJson(payResult.getPayInfo().toString(), Model.class);

                    String oldChannelData = googleOrder.getChannel_product().getChannel_data();
                    // URL_SAFE and NO_WRAP match the flags in encodeGooglePurchase, turning the
                    // string back into the JSON of VelvonexPurchase.
                    String newChannelData = new String(Base64.decode(oldChannelData.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
                    VelvonexPurchase velvonexPurchase = new Gson().fromJson(newChannelData, VelvonexPurchase.class);

                    consumeGoods(velvonexPurchase);
                    break;

                //206：confirm失败，保存订单待补单
                case 206:
                    // The server's payInfo JSON is stored under the platform code, and
                    // checkOmitOrder replays it through confirmOmitOrder on the next pay; the
                    // store purchase stays unconsumed meanwhile.
                    mPayAction.saveOmitOrder(getPlatformCode(), payResult.getPayInfo().toString());
                    notifyPayResult(202, mContext.getString(R.string.velvonex_pay_fail_tip));
                    break;

                case 202:
                    notifyPayResult(202, payResult.getMessage());
                    break;
            }
        }

    };

    /**
     * 查询已购买但未消耗的商品
     */
    private void queryAllInventory() {

        // Any PURCHASED item, whatever its SKU, triggers the game callback; the connection is
        // closed with dispose only when none is found or an error occurs.
        try {
            Purchase.PurchasesResult purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (purchases.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null &&
                    purchases.getPurchasesList() != null && !purchases.getPurchasesList().isEmpty()) {
                for (Purchase purchase : purchases.getPurchasesList()) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        String googleProductId = purchase.getSku();

                        // The timestamp is persisted, so the 1500 ms debounce also holds across
                        // instances that share the velvonex_file preferences.
                        queryPayTime = SPUtil.getLongFromSharedPreferences(mContext, "queryPayTime", "velvonex_file");
                        Log.d("onQueryInventoryFinished" + (System.currentTimeMillis() - queryPayTime));
                        // For example, if the saved time is 1000 ms old the call returns with no
                        // callback and no dispose; at 1500 ms or more it proceeds.
                        if (System.currentTimeMillis() - queryPayTime < 1500) {
                            Log.d("twice click last than 1.5 second");
                            return;
                        }

                        queryPayTime = System.currentTimeMillis();
                        SPUtil.saveToSharedPreferences(mContext, "queryPayTime", queryPayTime, "velvonex_file");
                        Log.d("GooglePlayPay queryAllInventor hasPurchase－－－" + googleProductId);
                        // Status 321 carries the product id as the message and an empty JSON
                        // object; the first purchased item found ends the scan.
                        gameApiCallback.onFinished(321, new PayResult(new JSONObject(), googleProductId));
                        return;
                    }
                }

            }

            dispose();
            Log.d("GooglePlayPay queryAllInventor hasPurchase 0");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GooglePlayPay queryAllInventor error, " + e.getMessage());
            dispose();
        }
    }

    /**
     * Uses a separate connection that callSkuDetailsResultBack closes before answering; the
     * callback gets code 0 with the details map, or 1 with an empty map.
     */
    @Override
    public void getSkuDetails(Context context, List<String> productIdList, ApiCallBack<Map<String, JSONObject>> skuDetailsListCallback) {
        mContext = context;
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("GooglePlayPay initGooglePay onIabSetupFinished success");
                    SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                    builder.setSkusList(productIdList).setType(BillingClient.SkuType.INAPP);
                    if (billingClient != null) {
                        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                try {
                                    //处理商品信息
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                                        Log.d("getSkuDetails is OK " + skuDetailsList.size());
                                        Map<String, JSONObject> productDetailMap = new HashMap<>();
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            // Keyed by SKU with the store's original JSON; a
                                            // repeated SKU would overwrite the earlier entry.
                                            productDetailMap.put(skuDetails.getSku(), new JSONObject(skuDetails.getOriginalJson()));
                                        }

                                        callSkuDetailsResultBack(0, productDetailMap, skuDetailsListCallback);

                                    } else {
                                        Log.d("getSkuDetails is 0");
                                        callSkuDetailsResultBack(1, null, skuDetailsListCallback);
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("querySkuDetailsAsync is error " + e.getMessage());
                                    callSkuDetailsResultBack(1, null, skuDetailsListCallback);
                                }
                            }
                        });

                    } else {
                        callSkuDetailsResultBack(1, null, skuDetailsListCallback);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // 连接断开时的操作
                Log.e("GooglePlayPay initGooglePay onIabSetupFinished error，onBillingServiceDisconnected");
                callSkuDetailsResultBack(1, null, skuDetailsListCallback);
            }

        });

    }

    @Override
    public void queryPreRecord(Context context, ApiCallBack<PayResult> callBack) {
        mContext = context;
        Log.d("queryPreRecord");
        // The persisted flag, shared across instances, keeps this inventory check from running
        // while a payment is in progress.
        if (SPUtil.getBooleanFromSharedPreferences(mContext, "ispaying", "velvonex_file")) {
            Log.d("GooglePlayPay is isPaying");
            return;
        }

        gameApiCallback = callBack;
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mContext)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }


        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("onBillingSetupFinished");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Only a successful setup queries the inventory; other setup results and
                    // disconnects produce no callback.
                    queryAllInventory();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // 连接断开时的操作
                Log.e("GooglePlayPay initGooglePay onIabSetupFinished error，onBillingServiceDisconnected");
            }

        });
    }

    /**
     * Always clears the persisted flag, but ends and nulls the client only when it is ready;
     * otherwise the existing client object is kept.
     */
    private void dispose() {
        SPUtil.saveToSharedPreferences(mContext, "ispaying", false, "velvonex_file");
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Wraps the original purchase JSON and signature, serializes without HTML escaping and encodes
     * as URL-safe Base64 without line breaks. On JSONException it returns "", which
     * getVelvonexOrderId treats as no channel data and so launches a new billing flow.
     */
    private String encodeGooglePurchase(Purchase purchase) {
        String encodeString = "";
        try {
            VelvonexPurchase velvonexPurchase = new VelvonexPurchase(purchase.getOriginalJson(), purchase.getSignature());
            String purchaseString = new GsonBuilder().disableHtmlEscaping().create().toJson(velvonexPurchase);
            encodeString = Base64.encodeToString(purchaseString.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return encodeString;
    }

    private void notifyPayResult(int statusCode, String message) {
        // Hides any progress dialog left by the repair, order or confirm steps before the result
        // dialog appears.
        DialogHelper.hideProgressDialog();

        // The game callback runs only after the result dialog finishes, and that same callback
        // resets isPaying and ispaying.
        MyCountdownListener myCountdownListener = new MyCountdownListener(statusCode, new PayResult(new JSONObject(), message));
        DialogHelper.showPayResultDialog(mContext, statusCode, message, myCountdownListener);

    }

    @Override
    public void onDestroy() {
        dispose();
    }

    /**
     * dispose runs before the callback, which also clears the persisted busy flag; a null map
     * becomes an empty one, so the callback never receives null.
     */
    private void callSkuDetailsResultBack(int code, Map<String, JSONObject> skuDetailsMap, ApiCallBack<Map<String, JSONObject>> callback) {
        dispose();
        if (skuDetailsMap == null) {
            skuDetailsMap = new HashMap<>();
        }

        callback.onFinished(code, skuDetailsMap);
    }

    @Override
    public void init(Activity context, MidasInfo midasInfo, ApiCallBack<String> callBack) {

    }

    @Override
    public void getMarketInfo(MidasInfo midasInfo, ApiCallBack<String> callBack) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * 支付结果弹窗结束后回调游戏
     */
    private class MyCountdownListener implements DialogHelper.CountdownListener {
        /**
         * Holds the status and result until the result dialog's countdown ends.
         */
        private int statusCode;
        private PayResult payResult;

        public MyCountdownListener(int statusCode, PayResult payResult) {
            this.statusCode = statusCode;
            this.payResult = payResult;
        }

        @Override
        public void onFinished() {
            // Order matters: the game hears the result first, then both busy flags are cleared,
            // and only then is the UI handler told.
            gameApiCallback.onFinished(statusCode, payResult);
            isPaying = false;
            SPUtil.saveToSharedPreferences(mContext, "ispaying", false, "velvonex_file");
            if (handler != null) {
                Message message = new Message();
                message.arg1 = statusCode;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * 封装支付平台的code码
     */
    @Override
    public int getPlatformCode() {
        // Also serves as the key under which unconfirmed orders are saved, read and cleared.
        return 8;
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    @Override
    public boolean isHandleActivityResult(int requestCode) {
        // Only REQUEST_CODE is claimed, and onActivityResult does nothing with it.
        return requestCode == REQUEST_CODE;
    }


}
