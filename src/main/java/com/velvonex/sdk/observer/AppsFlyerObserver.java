/*
 * Forwards SDK event messages to AppsFlyer. update reads the message's what code and routes 1, 5,
 * 4 and 12 to onCreate, onLoginSuccess, onPaySuccess and onTraceEvent, and ignores any other code.
 * onCreate is the handler that stores the AppsFlyer uid, sets the customer user id, and calls init
 * and startTracking with conversionListener. The other handlers only call trackEvent on the shared
 * AppsFlyerLib instance. The login and pay handlers build their event-value maps from the account
 * manager or from the map carried in the message.
 */
package com.velvonex.sdk.observer;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.configuration.InternationalConfig;
import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.utils.ApkInfo;
import com.velvonex.sdk.utils.Cryptography;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerObserver implements IObserver {

    /**
     * Receives attribution callbacks once onCreate hands it to init; every method only logs, so
     * attribution data is neither stored nor acted on here.
     */
    AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

        /* Returns the attribution data. */
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            // Logs one line per attribute, so an empty map logs nothing.
            for (String attrName : conversionData.keySet())
                Log.d("AppsFlyerObserver", "onConversionDataSuccess attribute: " + attrName + " = " + conversionData.get(attrName));
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
            Log.d("AppsFlyerObserver", "onConversionDataFail error getting conversion data: " + errorMessage);
        }

        /* Called when a Deep Link is opened */
        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
            for (String attrName : attributionData.keySet())
                Log.d("AppsFlyerObserver", "onAppOpenAttribution attribute: " + attrName + " = " + attributionData.get(attrName));
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            Log.d("AppsFlyerObserver", "onAttributionFailure error onAttributionFailure : " + errorMessage);
        }
    };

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
            default:
                break;
        }
    }

    /**
     * Expects eventMessage.obj to be a Context; its application context is cast to Application for
     * init and startTracking.
     */
    private void onCreate(EventMessage eventMessage) {
        /* This API enables AppsFlyer to detect installations, sessions, and updates. */
        Context context = (Context) eventMessage.obj;

        // Verbose logging and the debug log are switched on unconditionally.
        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
        AppsFlyerLib.getInstance().setDebugLog(true);

        // Stored under "appsflyer_uid" in "velvonex_file", where VelvonexStatisticsObserver reads it
        // for its first-open "active" report.
        SPUtil.saveToSharedPreferences(context,"appsflyer_uid",AppsFlyerLib.getInstance().getAppsFlyerUID(context),"velvonex_file");

        // The device UUID is set as the customer user id before init and startTracking, so that id
        // is already in place when tracking starts.
        AppsFlyerLib.getInstance().setCustomerUserId(DeviceInfo.getInstance(context).getDeviceUUID(context));
        AppsFlyerLib.getInstance().init(InternationalConfig.getInstance(context).getAppsFlyerKey(), conversionListener, (Application) context.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking((Application) context.getApplicationContext());
        Log.d("AppsFlyerObserver invoke onCreate--" + ApkInfo.getApkPackageName(context) + "-" + SdkInfo.newInstance().getAFChannel(context));
    }

    /**
     * Sends af_login. When a user is logged in, af_content_id is the MD5 of the uid; otherwise the
     * event goes out with an empty value map. eventMessage.obj must be a Context.
     */
    private void onLoginSuccess(EventMessage eventMessage) {
        Map<String, Object> eventValue = new HashMap<>();
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            eventValue.put("af_content_id", Cryptography.md5(user.getUid()));
        }
        AppsFlyerLib.getInstance().trackEvent(((Context) eventMessage.obj).getApplicationContext(), "af_login", eventValue);
        Log.d("AppsFlyerObserver invoke onLoginSuccess--af_login");
    }

    /**
     * Expects eventMessage.obj to be a map holding context, amount, product_name, product_id and
     * currency_code, and sends them as one af_purchase event.
     */
    private void onPaySuccess(EventMessage eventMessage) {
        Map<String, Object> data = (HashMap<String, Object>) eventMessage.obj;
        Map<String, Object> eventValue = new HashMap<>();
        Context context = (Context) data.get("context");
        try {
            // An empty or missing amount leaves af_revenue out. Otherwise the string is parsed and
            // divided by 100, so "12345" becomes 123.45.
            if (!TextUtils.isEmpty((String) data.get("amount"))) {
                /**
                 * amount : 12345  分为单位。要求转成元为单位
                 */
                Double amount = Double.valueOf(Double.parseDouble((String) data.get("amount"))) / 100;
                eventValue.put("af_revenue", amount);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If amount is not a parseable number string, the raw value is sent as af_revenue
            // instead of being dropped.
            eventValue.put("af_revenue", data.get("amount"));
        }
        eventValue.put("af_content_type", data.get("product_name"));
        eventValue.put("af_content_id", data.get("product_id"));
        eventValue.put("af_currency", data.get("currency_code"));

        AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "af_purchase", eventValue);
        Log.d("AppsFlyerObserver invoke onPaySuccess--af_purchase");
    }

    /**
     * Sends the map's event_name to AppsFlyer with no event values; the map must carry both
     * context and event_name.
     */
    private void onTraceEvent(EventMessage eventMessage) {
        Log.d("AppsFlyerObserver invoke onTraceEvent");
        Map<String, Object> data = (HashMap<String, Object>) eventMessage.obj;
        Context context = (Context) data.get("context");
        String eventName = (String) data.get("event_name");
        // Names equal to af_purchase are skipped here, so within this class purchases reach
        // AppsFlyer only through onPaySuccess, which carries their revenue values.
        if ("af_purchase".equals(eventName)) {
            return;
        }

        AppsFlyerLib.getInstance().trackEvent(context, eventName, null);
        Log.d("AppsFlyerObserver invoke onTraceEvent--" + eventName);
    }


}
