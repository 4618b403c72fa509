// Stand-in for AppsFlyer's com.appsflyer.AFLogger (af-android-sdk 5.x): its log levels. Only the level the
// code uses; at VERBOSE the AppsFlyerLib stand-in writes each call to the log.
package com.appsflyer;

public class AFLogger {

    private AFLogger() {
    }

    public enum LogLevel {
        VERBOSE
    }
}
