/*
 * Reads the package name and the label users see for the app from the given Context.
 */
package com.velvonex.sdk.utils;

import android.content.Context;

public class ApkInfo {

    public static String getApkPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 应用名 (application label)
     */
    public static String getApkName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
