/*
 * Reports SDK event messages to Firebase Analytics. update routes what codes 1, 5, 4, 12, 8 and 9
 * to handlers that each build a Bundle and call logEvent on FirebaseAnalytics.getInstance for a
 * context; any other code is ignored. onCreate and onLoginSuccess take the Context directly as
 * eventMessage.obj. The pay, trace, server and role handlers instead unpack a map whose context
 * entry supplies it. No state is kept between calls.
 */
package com.velvonex.sdk.observer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.utils.Cryptography;
import com.velvonex.sdk.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalyticsObserver implements IObserver {

    @Override
    public void update(IObservable iObservable, EventMessage eventMessage) {
        int what = eventMessage.what;
        switch (what) {
            case 1:
                onCreate(eventMessage);
                break;
            case 5:
                onLoginSuccess(eventMessage);
                break;
            case 4:
                onPaySuccess(eventMessage);
                break;
            case 12:
                onTraceEvent(eventMessage);
                break;
            case 8:
                onEnterServer(eventMessage);
                break;
            case 9:
                onRoleCreate(eventMessage);
                break;
            default:
                break;
        }
    }

    /**
     * Turns analytics collection on before logging APP_OPEN, with the device UUID placed in
     * ITEM_NAME.
     */
    private void onCreate(EventMessage eventMessage) {
        Log.d("google_firebase:5.0.0");
        Context context = (Context) eventMessage.obj;
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME,  DeviceInfo.getInstance(context).getDeviceUUID(context));
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.APP_OPEN, params);
    }

    /**
     * Logs LOGIN with ITEM_NAME set to the device UUID in every case. ITEM_ID is set to the MD5 of
     * the current user's uid only when a user exists.
     */
    private void onLoginSuccess(EventMessage eventMessage) {
        Context context = (Context) eventMessage.obj;
        Bundle bundle = new Bundle();
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, Cryptography.md5(user.getUid()));
        }
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, DeviceInfo.getInstance(context).getDeviceUUID(context));

        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
        Log.d("GoogleAnalyticsObserver invoke onLoginSuccess--" + FirebaseAnalytics.Event.LOGIN);
    }

    /**
     * Maps the pay map onto ECOMMERCE_PURCHASE: product_name goes to ITEM_NAME, product_id to
     * TRANSACTION_ID and currency_code to CURRENCY. The amount is added only when it parses.
     */
    private void onPaySuccess(EventMessage eventMessage) {
        Map<String, Object> data = (HashMap<String, Object>) eventMessage.obj;
        Bundle bundle = new Bundle();
        Context context = (Context) data.get("context");
        try {
            if (!TextUtils.isEmpty((String) data.get("amount"))) {
                /**
                 * amount : 12345  分为单位。要求转成元为单位
                 */
                Double amount = Double.valueOf(Double.parseDouble((String) data.get("amount"))) / 100;
                // The same converted amount fills both PRICE and VALUE, so "500" gives 5.0 in
                // each.
                bundle.putDouble(FirebaseAnalytics.Param.PRICE, amount);
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, amount);
            }
        } catch (Exception e) {
            // A non-numeric amount only prints the stack trace. Unlike the AppsFlyer handler, no
            // price or value goes into the bundle, and the event is still logged.
            e.printStackTrace();
        }
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, (String) data.get("product_name"));
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, (String) data.get("product_id"));
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, (String) data.get("currency_code"));
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
        Log.d("GoogleAnalyticsObserver invoke onPaySuccess--" + FirebaseAnalytics.Event.ECOMMERCE_PURCHASE);
    }

    /**
     * Passes event_name straight through as the Firebase event name with an empty bundle.
     * af_purchase is not filtered here, so it is logged like any other name.
     */
    private void onTraceEvent(EventMessage eventMessage) {
        Map<String, Object> data = (HashMap<String, Object>) eventMessage.obj;
        Context context = (Context) data.get("context");
        String eventName = (String) data.get("event_name");

        Bundle params = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
        Log.d("GoogleAnalyticsObserver invoke onTraceEvent--" + eventName);
    }

    /**
     * Expects a map with context and a non-null role_info. The role's level, id, server id and
     * name become the role_rank, role_id, server_id and role_name parameters of enter_game.
     */
    private void onEnterServer(EventMessage eventMessage) {
        Map<String, Object> data = (HashMap<String, Object>) eventMessage.obj;
        Context context = (Context) data.get("context");
        RoleInfo roleInfo = (RoleInfo) data.get("role_info");

        Bundle params = new Bundle();
        params.putString("role_rank", roleInfo.getRoleLevel());
        params.putString("role_id", roleInfo.getRoleId());
        params.putString("server_id", roleInfo.getServerId());
        params.putString("role_name", roleInfo.getRoleName());

        FirebaseAnalytics.getInstance(context).logEvent("enter_game", params);
        Log.d("GoogleAnalyticsObserver invoke onEnterServer--" + "enter_game");
    }

    /**
     * Builds the same four role parameters as onEnterServer but logs them as complete_create_role;
     * role_info must be present or the getter calls throw.
     */
    private void onRoleCreate(EventMessage eventMessage) {
        //roleinfo:role_level,role_name,server_id,role_id
        Map<String, Object> data = (HashMap<String, Object>) eventMessage.obj;
        Context context = (Context) data.get("context");
        RoleInfo roleInfo = (RoleInfo) data.get("role_info");

        Bundle params = new Bundle();
        params.putString("role_rank", roleInfo.getRoleLevel());
        params.putString("role_id", roleInfo.getRoleId());
        params.putString("server_id", roleInfo.getServerId());
        params.putString("role_name", roleInfo.getRoleName());

        FirebaseAnalytics.getInstance(context).logEvent("complete_create_role", params);
        Log.d("GoogleAnalyticsObserver invoke onRoleCreate--" + "complete_create_role");
    }
}
