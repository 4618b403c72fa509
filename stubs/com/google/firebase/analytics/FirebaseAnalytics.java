// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics), which
// can't send anything here: each logged event is written to the log and kept in a list that the start
// command and the tests read (getLoggedEvents).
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

    public static final class Param {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";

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

    public void logEvent(String name, Bundle params) {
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
