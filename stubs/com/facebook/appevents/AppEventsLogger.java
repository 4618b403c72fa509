// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger (facebook-core), which can't send
// anything here: each event is written to the log and kept in a list that the start command and the tests
// read (getLoggedEvents).
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private static final List<String> loggedEvents = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder event = new StringBuilder(eventName).append(" {");
        if (parameters != null) {
            String separator = "";
            for (String key : new TreeSet<>(parameters.keySet())) {
                event.append(separator).append(key).append('=').append(parameters.get(key));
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
