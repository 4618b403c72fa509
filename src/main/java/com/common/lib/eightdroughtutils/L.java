/*
 * Static wrappers over android.util.Log that print only when isDebug is true and the message is
 * non-null. One-argument forms use the fixed tag TAG_L, two-argument forms use the caller's tag.
 * isDebug starts from DataStore's show-log setting when the class loads and can be replaced at any
 * time with setProLog.
 */
package com.common.lib.eightdroughtutils;

import android.util.Log;

import com.common.lib.DataStore;

/**
 * <Log bug日志>
 */
public class L {

    private static final String TAG = "TAG_L";

    /**
     * Throwing here means that even a reflective attempt to create an instance fails.
     */
    private L() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Read once when the class loads; later changes in DataStore are not seen unless setProLog is
     * called.
     */
    public static boolean isDebug = DataStore.getInstance().getShowLog();


    public static void setProLog(boolean isBugLog) {
        isDebug = isBugLog;
    }

    public static void i(String msg) {
        if (isDebug && msg != null) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug && msg != null) {
            Log.e(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (isDebug && msg != null) {
            Log.d(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (isDebug && msg != null) {
            Log.v(TAG, msg);
        }
    }

    public static void i(String TAG, String msg) {
        if (isDebug && msg != null) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (isDebug && msg != null) {
            Log.e(TAG, msg);
        }
    }

    public static void d(String TAG, String msg) {
        if (isDebug && msg != null) {
            Log.d(TAG, msg);
        }
    }

    public static void v(String TAG, String msg) {
        if (isDebug && msg != null) {
            Log.v(TAG, msg);
        }
    }

}
