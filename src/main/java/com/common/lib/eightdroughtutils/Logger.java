package com.common.lib.eightdroughtutils;

/**
 * Log calls under the names some classes use; the output goes through L.
 */
public class Logger {

    public static void error(String msg) {
        L.e(msg);
    }

    public static void error(String tag, String msg) {
        L.e(tag, msg);
    }

    public static void debug(String msg) {
        L.d(msg);
    }
}
