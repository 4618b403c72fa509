/*
 * Wraps android.util.Log behind static methods and a private constructor, so the class is never
 * instantiated.
 */
package com.velvonex.sdk.utils;

/**
 * SDK 日志 , 全部以固定 tag "VelvonexSDK" 写到 android.util.Log ; 两个参数的形式把第一个参数放在消息前面
 */
public class Log {

    private static final String TAG = "VelvonexSDK";

    private Log() {
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches
        // android.util.Log.
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(TAG, tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(TAG, tag + ": " + msg);
    }
}
