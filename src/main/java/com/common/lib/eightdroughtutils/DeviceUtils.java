/*
 * Static helpers that read device details from android.os.Build, Settings and the Wi-Fi service,
 * with the device id cached through SharedPreferenceUtil.
 */
package com.common.lib.eightdroughtutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceUtils {

    /**
     * 取设备型号
     *
     * @return String
     */
    public static String getDeviceModel() {
        // replaceAll with "\\s*" removes every whitespace character, so a model such as "Pixel 5"
        // comes back as "Pixel5"; a null MODEL gives "".
        return Build.MODEL != null ? Build.MODEL.trim().replaceAll("\\s*", "") : "";
    }

    /**
     * 取设备ID
     *
     * @return String
     */
    public static String getDeviceId(Context context) {
        // The check reads the "ANDROID_ID" preference, but the value is written to and read from
        // "GUID"; this method does not save "ANDROID_ID", so while that key is empty the id is
        // read from Settings on every call and "GUID" is overwritten.
        String androidId = (String) SharedPreferenceUtil.getPreference(context, "ANDROID_ID", "");
        String deviceUniqueID = "";
        if (TextUtils.isEmpty(androidId)) {
            deviceUniqueID = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
            SharedPreferenceUtil.savePreference(context, "GUID", deviceUniqueID);
        } else {
            deviceUniqueID = (String) SharedPreferenceUtil.getPreference(context, "GUID", "");
        }
        return deviceUniqueID;
    }
    /**
     * 取设备厂商
     *
     * @return String
     */

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }



    /**
     * 取手机Mac地址
     *
     * @return 去掉冒号的地址，取不到时为空字符串
     */
    @SuppressLint("MissingPermission")
    public static String getMacAddress2(Context context) {
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String mac = info.getMacAddress();
        if (mac == null) {
            return "";
        }
        // Colons are stripped, so a colon-separated address becomes one run of hex digits; a null
        // address returns "" instead.
        mac = mac.replace(":", "");
        return mac;
    }

    /**
     * 获取系统版本
     *
     * @return String
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
