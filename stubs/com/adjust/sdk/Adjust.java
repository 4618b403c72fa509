// Stand-in for the Adjust SDK's com.adjust.sdk.Adjust (adjust-android), which can't send anything here:
// each tracked event is written to the log and its token kept in a list that the start command and the
// tests read (getTrackedEvents).
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

    private static final List<String> trackedEvents = new ArrayList<>();

    private Adjust() {
    }

    public static void trackEvent(AdjustEvent event) {
        if (event == null || event.getEventToken() == null || event.getEventToken().isEmpty()) {
            Log.w("Adjust", "trackEvent: event token missing, not tracked");
            return;
        }
        synchronized (trackedEvents) {
            trackedEvents.add(event.getEventToken());
        }
        Log.i("Adjust", "trackEvent " + event.getEventToken());
    }

    /** Start/test hook: the tokens of the events tracked so far. */
    public static List<String> getTrackedEvents() {
        synchronized (trackedEvents) {
            return new ArrayList<>(trackedEvents);
        }
    }
}
