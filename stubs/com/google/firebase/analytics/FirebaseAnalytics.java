// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics), which
// can't send anything here: each logged event is written to the log and kept in a list that the start
// command and the tests read (getLoggedEvents). With collection turned off events are dropped.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static final List<String> loggedEvents = new ArrayList<>();
    private static FirebaseAnalytics instance;

    private volatile boolean collectionEnabled = true;

    public static final class Event {
        public static final String APP_OPEN = "app_open";
        public static final String LOGIN = "login";
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";

        private Event() {
        }
    }

    public static final class Param {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String PRICE = "price";
        public static final String TRANSACTION_ID = "transaction_id";

        private Param() {
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            Log.i(TAG, "logEvent " + name + " dropped: analytics collection is off");
            return;
        }
        StringBuilder event = new StringBuilder(name).append(" {");
        if (params != null) {
            String separator = "";
            for (String key : new TreeSet<>(params.keySet())) {
                event.append(separator).append(key).append('=').append(params.get(key));
                separator = ",";
            }
        }
        event.append('}');
        synchronized (loggedEvents) {
            loggedEvents.add(event.toString());
        }
        Log.i(TAG, "logEvent " + event);
    }

    /** Start/test hook: every event logged so far, as "name {key=value,...}" (keys sorted). */
    public static List<String> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }
}
