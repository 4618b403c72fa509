/*
 * Hands out one Handler on the main Looper, created on first use, so anything posted to it runs on
 * the UI thread.
 */
package com.velvonex.sdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler
 */
public class TdPoolHandler {

    private static Handler mHandler;

    public static synchronized Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }
}
