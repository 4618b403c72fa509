// Stand-in for AppsFlyer's com.appsflyer.AppsFlyerLib (af-android-sdk 5.x calls: startTracking,
// trackEvent). Nothing is sent anywhere. The AppsFlyer id is made once per install and kept in the app's
// SharedPreferences. startTracking needs the dev key given to init(); it then answers the conversion
// listener with an organic install ("is_first_launch" true only on the install's first tracking).
// Tracked events are written to the log and kept in a list that the start command and the tests read
// (getLoggedEvents), as is the uninstall (push) token.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final String PREFS = "appsflyer_stand_in";
    private static final String KEY_UID = "af_uid";
    private static final String KEY_LAUNCHED = "af_launched";

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final List<String> loggedEvents = new ArrayList<>();
    private AFLogger.LogLevel logLevel;
    private boolean debugLog;
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private String uninstallToken;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized void setLogLevel(AFLogger.LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public synchronized void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    /** This install's AppsFlyer id, "<install time in ms>-<19 digits>". */
    public String getAppsFlyerUID(Context context) {
        synchronized (AppsFlyerLib.class) {
            SharedPreferences prefs = prefs(context);
            String uid = prefs.getString(KEY_UID, null);
            if (uid == null) {
                SecureRandom random = new SecureRandom();
                StringBuilder digits = new StringBuilder();
                while (digits.length() < 19) {
                    digits.append(random.nextInt(10));
                }
                uid = System.currentTimeMillis() + "-" + digits;
                prefs.edit().putString(KEY_UID, uid).commit();
            }
            return uid;
        }
    }

    public synchronized void setCustomerUserId(String customerUserId) {
        log("setCustomerUserId " + customerUserId);
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        log("init devKey=" + devKey);
        return this;
    }

    public void startTracking(Application application) {
        final AppsFlyerConversionListener listener;
        final Map<String, Object> conversionData = new HashMap<>();
        final String failure;
        synchronized (this) {
            listener = conversionListener;
            if (devKey == null || devKey.trim().isEmpty()) {
                failure = "AppsFlyer dev key is missing: call init() with the dev key first";
                Log.w(TAG, failure);
            } else {
                failure = null;
                SharedPreferences prefs = prefs(application);
                boolean firstLaunch = !prefs.getBoolean(KEY_LAUNCHED, false);
                prefs.edit().putBoolean(KEY_LAUNCHED, true).commit();
                conversionData.put("af_status", "Organic");
                conversionData.put("af_message", "organic install");
                conversionData.put("is_first_launch", firstLaunch);
                log("startTracking uid=" + getAppsFlyerUID(application) + " first launch=" + firstLaunch);
            }
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (failure != null) {
                        listener.onConversionDataFail(failure);
                    } else {
                        listener.onConversionDataSuccess(conversionData);
                    }
                }
            });
        }
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        StringBuilder event = new StringBuilder(String.valueOf(eventName)).append(" {");
        if (eventValues != null) {
            String separator = "";
            for (String key : new TreeSet<>(eventValues.keySet())) {
                event.append(separator).append(key).append('=').append(eventValues.get(key));
                separator = ",";
            }
        }
        event.append('}');
        synchronized (this) {
            loggedEvents.add(event.toString());
        }
        Log.i(TAG, "trackEvent " + event);
    }

    public synchronized void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
        log("updateServerUninstallToken " + token);
    }

    /** Start/test hook: every tracked event so far, as "name {key=value,...}" (keys sorted). */
    public static List<String> getLoggedEvents() {
        synchronized (instance) {
            return new ArrayList<>(instance.loggedEvents);
        }
    }

    /** Test hook: the push token passed to updateServerUninstallToken, null when none was. */
    public static String getUninstallToken() {
        synchronized (instance) {
            return instance.uninstallToken;
        }
    }

    private void log(String message) {
        if (logLevel == AFLogger.LogLevel.VERBOSE || debugLog) {
            Log.v(TAG, message);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
