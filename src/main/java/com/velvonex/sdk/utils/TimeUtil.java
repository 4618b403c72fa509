/*
 * Gives the current Unix time in whole seconds and formats timestamps given in seconds as text in
 * the default locale.
 */
package com.velvonex.sdk.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 当前 unix 时间 (秒)
     */
    public static long unixTime() {
        // Integer division drops the milliseconds, so 1999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    public static String unixTimeString() {
        return String.valueOf(unixTime());
    }

    /**
     * unix 时间 (秒) 转为日期文本 ; format 为空时用 yyyy-MM-dd HH:mm:ss , 时间为空或不是数字时返回 ""
     */
    public static String timeStamp2Date(String seconds, String format) {
        if (TextUtils.isEmpty(seconds)) {
            return "";
        }
        if (TextUtils.isEmpty(format)) {
            format = DEFAULT_FORMAT;
        }
        try {
            // Surrounding spaces are trimmed first, so " 90 " is read as 90 seconds, which is
            // 90000 ms; "9a" falls into the catch and gives an empty string.
            long time = Long.parseLong(seconds.trim());
            return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time * 1000));
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
