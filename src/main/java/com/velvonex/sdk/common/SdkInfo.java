/*
 * Holds the fixed SDK version and reads values from the app's manifest meta-data. Despite its
 * name, newInstance returns one shared instance. The AppsFlyer channel is read once and cached.
 * Each typed meta-data reader falls back to its own default when the metadata bundle is missing or
 * the package lookup fails.
 */
package com.velvonex.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ToastUtil;

public class SdkInfo {
    private static SdkInfo instance;
    /**
     * Appsflyer channel
     */
    private static final String AF_CHANNEL = "CHANNEL";
    /**
     * Cached after the first lookup. Because getStringMetaData never returns an empty value, the
     * first getAFChannel call fixes it for good, even when that value is "error".
     */
    private String afChannel;
    /**
     * Sdk version
     */
    private static final String SDK_VERSION = "5.0.4";

    private SdkInfo() {

    }

    public static SdkInfo newInstance() {
        if (instance == null) {
            instance = new SdkInfo();
        }
        return instance;
    }

    public String getAFChannel(Context context) {
        if (TextUtils.isEmpty(afChannel)) {
            afChannel = getStringMetaData(AF_CHANNEL, context);
        }
        return afChannel;
    }

    /**
     * Get the information in meta-data.
     *
     * @param context Application context.
     * @return The meta-data string value, or "" if it cannot be read.
     */
    public String getMetaData(String key, Context context) {
        // Catches only NameNotFoundException. It returns null rather than "" when metadata exists
        // but has no such key.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString(key);
            } else {
                Log.w("sdkinfo metaData is null");
                return "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return "";
        }

    }

    private Integer getIntegerMetaData(String key, Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Bundle.getInt returns 0 for a missing key, so -1 signals only a missing bundle
                // or package, not a missing entry.
                return info.metaData.getInt(key);
            } else {
                Log.w("sdkinfo metaData is null");
                return -1;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return -1;
        }

    }

    private Boolean getBooleanMetaData(String key, Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // A missing key and a lookup failure both give false, so callers cannot tell them
                // apart.
                return info.metaData.getBoolean(key);
            } else {
                Log.w("sdkinfo metaData is null");
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return false;
        }

    }

    private String getStringMetaData(String key, Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // A null result from a missing key also passes the empty check and becomes
                // "google".
                String afValue = info.metaData.getString(key);
                // An empty CHANNEL value defaults to "google". A mismatch with the configured
                // Velvonex channel only shows a toast and logs an error; the value is still
                // returned.
                if (TextUtils.isEmpty(afValue)) {
                    afValue = "google";
                }
                // The comparison is case-sensitive against CoreConfig's Velvonex channel for the
                // same context, so a value differing only in case still triggers the warning.
                if (!afValue.equals(CoreConfig.getInstance(context).getVelvonexChannel())) {
                    ToastUtil.showShortToast(context, "错误,AF渠道不对,请检查");
                    Log.e("getStringMetaData ,AF渠道不对,请检查");
                }
                Log.d("getStringMetaData--" + key + "--" + afValue);
                return afValue;
            } else {
                Log.w("sdkinfo metaData is null");
                return "error";
            }
        } catch (Exception e) {
            // Catches every exception, unlike the readers above, so a failure in the CoreConfig
            // lookup or the toast also ends in "error".
            Log.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return "error";
        }
    }

    /**
     * Same lookup without the "google" default or the channel check: a missing key gives null, and
     * failures give "error".
     */
    private String getStringMetaData2(String key, Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString(key);
            } else {
                Log.w("sdkinfo metaData is null");
                return "error";
            }
        } catch (Exception e) {
            Log.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return "error";
        }
    }

    /**
     * Get SDK Version
     */
    public String getSdkVersion() {
        // Also reported as sdk_ver by DeviceInfo.getDeviceInfoV2.
        return SDK_VERSION;
    }
}
