/*
 * Runs in-game purchases for the SDK through one lazily created instance that holds the game's
 * Context, the current IPay from PayFactory, two throttle timestamps and the game's pay callback.
 * invokePayUI checks the throttle, the package currency and the login, then asks the server for a
 * default pay type. Depending on the answer it either opens PayActivity with a web pay URL or sets
 * up an IPay and calls startPay. The other methods send order lookup, confirmation and creation
 * requests to VelvonexHttpHelper, build Model request parameters from a PayInfo, and keep
 * per-pay-type omitted order ids through PayManager. setGameContext has to run before any method
 * that uses mGameContext. Something must also set iPay (initPay, initIPay, getSkuDetails or
 * getMarketInfo) before startPay or queryPreRecord run.
 */
package com.velvonex.sdk.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.velvonex.sdk.bean.MidasInfo;
import com.velvonex.sdk.bean.MidasPayInfo;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.configuration.PayConfiguration;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.pay.IPay;
import com.velvonex.sdk.iapi.pay.IPayAction;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.logic.PayFactory;
import com.velvonex.sdk.logic.PayManager;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.ui.pay.PayActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayAction implements IPayAction {

    /**
     * Created on the first getInstance call and assigned nowhere else, so the stored context, IPay
     * and callback last as long as the process.
     */
    private static PayAction instance;
    private Context mGameContext;
    /**
     * Epoch milliseconds of the last accepted invokePayUI call; the start value of 0 makes the
     * first call pass the 5-second check.
     */
    private long clickLockTime = 0l;
    /**
     * Same role as clickLockTime, but for invokeQueryPreRecord, so the two throttles do not block
     * each other.
     */
    private long queryPayTime = 0l;
    /**
     * initPay and getMarketInfo always replace this, while initIPay and getSkuDetails create it
     * only when null, so whichever of these ran last or first decides the instance the others
     * reuse.
     */
    private IPay iPay;
    /**
     * Set on each invokePayUI call that passes its checks and exposed through getGamePayCallback,
     * because the web pay branch hands only payInfo to PayActivity, not the callback.
     */
    private ApiCallBack<PayResult> gamePayCallback;

    /**
     * Request code for the PayActivity launch; isHandleActivityResult falls back to it only while
     * no IPay exists.
     */
    public static final int  PAY_REQUEST_CODE = 1001;

    public static IPayAction getInstance() {
        if(instance == null) {
            instance = new PayAction();
        }
        return instance;
    }


    @Override
    public void setGameContext(Context context) {
        // The latest context is kept; PayConfiguration is initialised once, with the first
        // context.
        if (this.mGameContext == null) {
            PayConfiguration.getInstance().init(context);
        }
        this.mGameContext = context;
    }

    @Override
    public Context getGameContext() {
        return mGameContext;
    }

    @Override
    public void initPay(Activity context, MidasInfo info, ApiCallBack<String> apiCallBack) {
        // Always replaces any IPay already held with a fresh factory instance before initialising
        // it.
        iPay = PayFactory.getIpayInstance(-999);
        iPay.init(context, info, apiCallBack);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only when the IPay claims the request code; with no IPay, nothing
        // is done here.
        if (iPay != null && iPay.isHandleActivityResult(requestCode)) {
            iPay.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isHandleActivityResult(int requestCode) {
        if (iPay != null) {
            return iPay.isHandleActivityResult(requestCode);
        }
        // With no IPay, only the PAY_REQUEST_CODE is claimed: 1001 returns true, any other code
        // false.
        return requestCode == PAY_REQUEST_CODE;
    }

    @Override
    public void invokePayUI(final PayInfo payInfo, final ApiCallBack<PayResult> apiCallBack) {
        try {
            Log.d("clickLockTime = " + clickLockTime);
            Log.d("PayAction invokePayUI " + (System.currentTimeMillis() - clickLockTime));
            // Example: the last accepted call was at t=10,000 ms and this one comes at 13,000 ms,
            // a difference of 3,000, which is less than 5,000, so it returns silently without
            // calling apiCallBack.
            if (System.currentTimeMillis() - clickLockTime < 5 * 1000) {
                //exchange button click response frequency
                Log.d("twice click last than 5 second");
                return;
            }
            //只容许卖特定币种
            if (!TextUtils.isEmpty(CoreConfig.getInstance(mGameContext).getPackageCurrencyCode())) {
                // The match is exact; a mismatch shows a toast and returns without a callback or a
                // throttle update. A null currency on payInfo throws, and the catch below logs it.
                if (!payInfo.getCurrencyCode().equals(CoreConfig.getInstance(mGameContext).getPackageCurrencyCode())) {
                    ToastUtil.showShortToast(mGameContext, "货币不对");
                    return;
                }
            }

            // Without a logged-in user the method returns silently; this also keeps the user
            // lookups below from hitting null.
            if (AccountManager.newInstance().getUser() == null) {
                return;
            }

            // The lock is set only after the currency and login checks pass, so rejected calls do
            // not start a 5-second lockout.
            clickLockTime = System.currentTimeMillis();

            gamePayCallback = apiCallBack;

            //loading message
            final ProgressDialog dialog = new ProgressDialog(mGameContext);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setMessage("loading...");
            dialog.show();

            // This request carries only the user id and session token.
            Model model = new Model(mGameContext);

            model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
            model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());

            VelvonexHttpHelper.getDefaultPayType(mGameContext, model, new ApiCallBack<PayResult>() {
                @Override
                public void onFinished(int resultCode, PayResult result) {
                    // With no context held, the response is dropped before the dialog or any UI is
                    // touched.
                    if(mGameContext == null) {
                        return;
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The cast needs mGameContext to be an Activity. The result comes back to that
                    // Activity's onActivityResult with PAY_REQUEST_CODE, and the web_pay_url comes
                    // from the pay info JSON in the response.
                    if (resultCode == 211) {
                        // open the web pay page
                        Intent intent = new Intent();
                        intent.setClass(mGameContext, PayActivity.class);
                        intent.putExtra("action_params", payInfo);
                        intent.putExtra("web_pay_url", result.getPayInfo().optString("web_pay_url"));
                        ((Activity) mGameContext).startActivityForResult(intent, PAY_REQUEST_CODE);
                        ((Activity) mGameContext).overridePendingTransition(R.anim.velvonex_bottom_in, R.anim.velvonex_bottom_silent);
                    } else if (resultCode == 210) {
                        // The IPay is set up with no UI handler, and its platform code is written
                        // into payInfo so that createOrderParams later sends it as the payments
                        // channel id.
                        int platform = initIPay(-999, null);
                        payInfo.setPlatform(platform);
                        startPay(mGameContext, payInfo, apiCallBack);
                    } else {
                        // For any other code the server message is shown as a toast and the game
                        // callback is not called.
                        ToastUtil.showShortToast(mGameContext, result.getMessage());
                    }
                }

            });
        } catch (Exception e) {
            // Exceptions are only logged; apiCallBack is not called, and the dialog stays up if it
            // was already shown.
            Log.e("invokePayUI error " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void invokeQueryPreRecord(ApiCallBack<PayResult> apiCallBack) {
        try {
            if (System.currentTimeMillis() - queryPayTime < 5 * 1000) {
                //exchange button click response frequency
                Log.d("twice click last than 5 second");
                return;
            }
            // While the "ispaying" flag in the "velvonex_file" preferences is true, the query is
            // skipped and queryPayTime is left unchanged.
            boolean isPaying = SPUtil.getBooleanFromSharedPreferences(mGameContext, "ispaying", "velvonex_file");
            if(isPaying){
                Log.d("twice click last than 5 second");
                return;
            }
            Log.d("invokeQueryPreRecord  start");
            // The timestamp is set before initIPay, so a later exception still starts the 5-second
            // window.
            queryPayTime = System.currentTimeMillis();
            // Makes sure iPay exists before queryPreRecord uses it, and clears any UI handler it
            // had.
            initIPay(-999, null);
            queryPreRecord(mGameContext, apiCallBack);

        } catch (Exception e) {
            Log.e("invokeQueryPreRecord error " + e);
            e.printStackTrace();
        }
    }


    @Override
    public void getOrderInfo(Model model, ApiCallBack<PayResult> apiCallBack) {
        VelvonexHttpHelper.getOrderInfo(mGameContext, model, apiCallBack);
    }

    @Override
    public int initIPay(int code, Handler handler) {
        // code is used only when no IPay exists yet; after that it is ignored. The handler is
        // replaced on every call, and null clears it. The return value is the platform code of
        // whichever instance is held.
        if (iPay == null) {
            iPay = PayFactory.getIpayInstance(code);
        }
        iPay.setUIHandler(handler);
        return iPay.getPlatformCode();
    }

    @Override
    public void startPay(Context context, final PayInfo payInfo, ApiCallBack<PayResult> callBack) {
        // Fails unless iPay was set earlier, as invokePayUI does through initIPay.
        iPay.pay(context, payInfo, callBack);
    }

    @Override
    public void queryPreRecord(Context context, final ApiCallBack<PayResult> callBack) {
        iPay.queryPreRecord(context, callBack);
    }

    @Override
    public void getSkuDetails(Context mContext, List<String> productIdList, ApiCallBack<Map<String, JSONObject>> apiCallBack) {
        if (iPay == null) {
            iPay = PayFactory.getIpayInstance(-999);
        }
        iPay.getSkuDetails(mContext, productIdList, apiCallBack);
    }

    @Override
    public void getMarketInfo(MidasInfo midasInfo, final ApiCallBack<String> apiCallBack) {
        // Like initPay, this always replaces the held IPay.
        iPay = PayFactory.getIpayInstance(-999);
        iPay.getMarketInfo(midasInfo, apiCallBack);
    }

    @Override
    public void onDestroy() {
        if (iPay != null) {
            // The reference is kept after onDestroy, so later calls reuse the destroyed instance
            // unless something replaces it.
            iPay.onDestroy();
        }
    }

    @Override
    public boolean hasOmitOrder(int payType) {
        // True whenever PayManager returns anything other than an empty string, including null.
        boolean hasOmitOrder = !"".equals(PayManager.newInstance().getStoredOmitOrder(payType, mGameContext));
        Log.d("PayAction hasOmitOrder = " + hasOmitOrder);
        return hasOmitOrder;
    }

    @Override
    public String getOmitOrder(int payType) {
        // Omitted orders are stored per payType with the game context; the read, clear and save
        // methods below all go through PayManager the same way.
        return PayManager.newInstance().getStoredOmitOrder(payType, mGameContext);
    }

    @Override
    public void clearOmitOrder(int payType) {
        PayManager.newInstance().clearStoredOmitOrder(payType, mGameContext);
    }

    @Override
    public void saveOmitOrder(int payType, String orderId) {
        PayManager.newInstance().saveOmitOrder(payType, orderId, mGameContext);
    }

    @Override
    public void confirmOrderInfo(Model model, ApiCallBack<PayResult> callBack) {
        // Like getOrderInfo, this sends the request with the stored game context, while
        // getPayChannelProductId uses the context the caller passes in.
        VelvonexHttpHelper.confirmOrderInfo(mGameContext, model, callBack);
    }

    @Override
    public void confirmMidasOrderInfo(Model model, ApiCallBack<PayResult> callBack) {
        VelvonexHttpHelper.confirmMidasOrderInfo(mGameContext, model, callBack);
    }

    @Override
    public ApiCallBack<PayResult> getGamePayCallback() {
        return gamePayCallback;
    }

    @Override
    public Model createOrderParams(PayInfo payInfo) {
        // With no logged-in user, only the extend section below can be filled and the rest of the
        // Model stays as constructed.
        Model model = new Model(mGameContext);

        User user = AccountManager.newInstance().getUser();
        if (user != null) {

            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());

            // The platform is sent as text: platform 3 becomes "3".
            model.getPayments_channel().setPayments_channel_id("" + payInfo.getPlatform());

            model.getGame_product().setOut_trade_no(payInfo.getOrderId());
            model.getGame_product().setCurrency_amount(payInfo.getAmount());
            model.getGame_product().setCurrency_code(payInfo.getCurrencyCode());
            model.getGame_product().setProduct_id(payInfo.getVelvonexProductId());
            model.getGame_product().setProduct_name(payInfo.getProductName());
            model.getGame_product().setProduct_count(payInfo.getCount());
            model.getGame_product().setCash_back(payInfo.getCashBack());
            model.getGame_product().setRequest_url(payInfo.getNotifyUrl());

            model.getOrder().setOrder_sn(payInfo.getVelvonexOrderId());

            // payInfo must carry a RoleInfo whenever a user is logged in, or this line throws.
            model.getRole().setRole_name(payInfo.getRoleInfo().getRoleName());
            model.getRole().setRole_level(payInfo.getRoleInfo().getRoleLevel());
            model.getRole().setRole_server_id(payInfo.getRoleInfo().getServerId());
            model.getRole().setRole_id(payInfo.getRoleInfo().getRoleId());
        }
        // The extend section is attached only when a real currency code is present; otherwise the
        // Model has no extend.
        if(!TextUtils.isEmpty(payInfo.getRealCurrencyCode())){
            Model.Extend extend = new Model.Extend();
            extend.setReal_currency_code(payInfo.getRealCurrencyCode());
            model.setExtend(extend);
        }
        return model;
    }

    @Override
    public Model createMidasOrderParams(PayInfo payInfo) {
        // payInfo must be a MidasPayInfo or the cast throws ClassCastException.
        Model model = createOrderParams(payInfo);
        MidasPayInfo midasPayInfo = (MidasPayInfo) payInfo;
        Model.Extend extend = new Model.Extend();
        if (midasPayInfo.getMidasInfo().getMidasPayType() == 1) {
            extend.setMidas("midas_coin");
        } else {
            extend.setMidas("midas_goods");
        }
        // This new Extend replaces any that createOrderParams attached, so its real_currency_code
        // is not carried over. Pay type 1 gives midas_coin; any other value gives midas_goods.
        model.setExtend(extend);
        return model;
    }

    @Override
    public void getPayChannelProductId(Context mContext, Model model, ApiCallBack<PayResult> apiCallBack) {
        VelvonexHttpHelper.getPayChannelProductId(mContext, model, apiCallBack);
    }

    @Override
    public void notifyObserverPaySuccess(PayInfo payInfo) {
        //notify observer pay success
        HashMap<String, Object> map = new HashMap<>();
        // Observers get event code 4 with this map. The context is included, and the product_id
        // entry is filled from getVelvonexOrderId.
        map.put("context", mGameContext);
        map.put("amount", payInfo.getAmount());
        map.put("product_name", payInfo.getProductName());
        map.put("product_id", payInfo.getVelvonexOrderId());
        map.put("cash_back", payInfo.getCashBack());
        map.put("currency_code", payInfo.getCurrencyCode());
        map.put("exchange_rate", payInfo.getRate());
        EventMessage message = new EventMessage();
        message.what = 4;
        message.obj = map;
        ObserverManager.getInstance().notifyObservers(message);
    }

    @Override
    public void getRepairOrderInfo(final String orderId, final ApiCallBack<PayInfo> apiCallBack) {
        VelvonexHttpHelper.getRepairOrderInfo(mGameContext, orderId, new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int resultCode, JSONObject result) {
                // Only result code 0 is read as data; any other code is reported to apiCallBack as
                // 1 with null.
                if (resultCode == 0) {
                    try {
                        PayInfo payInfo = new PayInfo();
                        payInfo.setVelvonexOrderId(orderId);

                        boolean amountSet = false;
                        try {
                            // Example: money "12.345" times 100 is about 1234.5, which rounds to
                            // 1235 and is stored as "1235.0". A missing money value gives "",
                            // which fails to parse.
                            payInfo.setAmount((float) Math.round(Float.parseFloat(result.optString("money")) * 100d) + "");
                            amountSet = true;
                            // pay_type must be an integer string, for example "2" gives 2; it is
                            // parsed only after the amount has succeeded.
                            payInfo.setPlatform(Integer.parseInt(result.optString("pay_type")));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If money fails to parse, it is stored as the server sent it,
                            // unscaled; if money or pay_type fails, the platform comes from
                            // whatever IPay initIPay holds or creates.
                            if (!amountSet) {
                                payInfo.setAmount(result.optString("money"));
                            }
                            payInfo.setPlatform(initIPay(-999, null));
                        }
                        payInfo.setVelvonexProductId(result.optString("goods_id"));
                        payInfo.setProductName(result.optString("goods_name"));


                        // optString returns an empty string for a missing key, so absent fields
                        // become "" rather than null.
                        payInfo.setOrderId(result.optString("cp_trade_sn"));

                        payInfo.setNotifyUrl(result.optString("game_url"));

                        payInfo.setCurrencyCode(result.optString("money_type"));

                        //role info
                        RoleInfo roleInfo = new RoleInfo();
                        roleInfo.setRoleId(result.optString("game_role_id"));
                        roleInfo.setRoleName(result.optString("game_role_name"));

                        // server id may come under either key
                        if (result.has("role_server_id")) {
                            roleInfo.setServerId(result.optString("role_server_id"));
                        } else {
                            roleInfo.setServerId(result.optString("server"));
                        }

                        payInfo.setRoleInfo(roleInfo);

                        // Any exception while building payInfo falls through to the catch, which
                        // reports 1 with null, so apiCallBack is called exactly once either way.
                        apiCallBack.onFinished(0, payInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        apiCallBack.onFinished(1, null);
                    }
                } else {
                    //request failed
                    apiCallBack.onFinished(1, null);
                }
            }
        });
    }

    @Override
    public void saveReplenishment(Model model) {
        // The server's answer is ignored, so the caller cannot tell whether the save succeeded.
        VelvonexHttpHelper.saveReplenishment(mGameContext, model, new ApiCallBack<String>() {
            @Override
            public void onFinished(int code, String content) {
                //do nothing
            }
        });
    }

    @Override
    public void sendInAppPurchaseData(final String data) {

        // Posts event code 13 carrying the raw data string unchanged.
        EventMessage eventMessage = new EventMessage();
        eventMessage.what = 13;
        eventMessage.obj = data;
        ObserverManager.getInstance().notifyObservers(eventMessage);
    }

    @Override
    public void sendStartPay(String orderId) {
        // Posts event code 14 carrying only the order id.
        EventMessage eventMessage = new EventMessage();
        eventMessage.what = 14;
        eventMessage.obj = orderId;
        ObserverManager.getInstance().notifyObservers(eventMessage);
    }

    @Override
    public int getActionRequestCode() {
        // Returns the same constant that isHandleActivityResult falls back to and that the web pay
        // launch uses.
        return PAY_REQUEST_CODE;
    }

}
