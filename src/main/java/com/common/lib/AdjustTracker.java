package com.common.lib;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

/**
 * Sends SDK events (e.g. "gsiajz" after a new account) to Adjust.
 */
public class AdjustTracker {

    public static void logEvent(String eventToken) {
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }
}
