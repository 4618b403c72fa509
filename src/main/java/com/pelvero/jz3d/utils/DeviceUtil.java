/*
 * Gathers device identity and screen facts for an Activity. getDeviceId() tries IMEI, then MAC
 * address, then Android ID, prefixing whichever succeeds, falls back to a random UUID, and saves
 * the result in private SharedPreferences so later calls return the stored string without probing
 * again. The other helpers read telephony, settings and display services and turn failures into
 * empty strings.
 */
package com.pelvero.jz3d.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.UUID;

public class DeviceUtil {

    private static final String DEFAULT_SERIAL = "unknown";
    private static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
    private static final String DEVICE_SP_NAME = "gy_device_storage_data";
    private static final String DEVICE_SP_KEY = "gy_device_storage_data_key";

    /*
     * 安卓手机 获取deviceid
     * 依次尝试IMEI、MAC地址、android id，均失败时使用随机UUID，结果缓存在SharedPreferences中
     */
    public static String getDeviceId(Activity activitySelf) {
        SharedPreferences sp = activitySelf.getApplicationContext()
                .getSharedPreferences(DEVICE_SP_NAME, Context.MODE_PRIVATE);
        // A stored entry wins even when empty, so the probes run only until a value is saved or
        // the app data is cleared.
        if (sp.contains(DEVICE_SP_KEY)) {
            return sp.getString(DEVICE_SP_KEY, "");
        }

        String ret = "";
        try {
            if (TextUtils.isEmpty(ret)) {
                String imei = getIMEI(activitySelf);
                if (!TextUtils.isEmpty(imei)) {
                    ret = "imei_" + imei;
                }
            }

            if (TextUtils.isEmpty(ret)) {
                String macAddr = getMacAddress(activitySelf);
                if (!TextUtils.isEmpty(macAddr)) {
                    // Colons become underscores, e.g. a value 1a:2b gives mac_1a_2b.
                    ret = "mac_" + macAddr.replace(":", "_");
                }
            }

            if (TextUtils.isEmpty(ret)) {
                String androidId = getAndroidId(activitySelf);
                if (!TextUtils.isEmpty(androidId)) {
                    // A random number is appended, e.g. Math.random() of 0.25 yields
                    // androidid_<id>2500.0; only the stored copy keeps later calls consistent.
                    double aid = Math.random();
                    ret = "androidid_" + androidId + aid * 10000;
                }
            }

        } catch (Exception e) {
            // An exception ends the remaining probes, but the UUID fallback below still runs.
            Log.e("unity", e.getMessage());
        }

        if (TextUtils.isEmpty(ret)) {
            ret = "uuid_" + getUUID();
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(DEVICE_SP_KEY, ret);
        editor.apply();

        return ret;
    }

    // 随机生成的UUID，这里仅作为备用方案
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getIMEI(Activity activity) {
        String deviceId = "";
        try {
            // Below API 23 the permission check reports granted, so only a runtime denial skips
            // the telephony read.
            if (PackageManager.PERMISSION_GRANTED ==
                    checkAndroidPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
                deviceId = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                return deviceId;
            }
        } catch (Exception e) {
            Log.e("unity", e.getMessage());
        }
        return "";
    }

    public static String getMacAddress(Activity activity) {
        return UtilsHelper.getMacAddress(activity);
    }

    public static String getAndroidId(Activity activity) {
        // A null or empty setting both come back as an empty string.
        String androidId = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            androidId = "";
        }
        return androidId;
    }

    private static int getCurrentAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int  checkAndroidPermission(Activity activity, String permission){
        // From Android M permissions are checked at runtime; earlier versions granted manifest
        // permissions at install, hence the fixed PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.checkSelfPermission(permission);
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    // 返回屏幕尺寸
    public static double getScreenInches(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        DisplayMetrics realDm = new DisplayMetrics();
        display.getMetrics(dm);
        display.getRealMetrics(realDm);

        // Uses the real metrics, which include system bars, dividing pixels by dots per inch on
        // each axis; e.g. 1080/400 = 2.7 and 1920/400 = 4.8 give a diagonal of sqrt(7.29 + 23.04),
        // about 5.51 inches.
        double realWidth = realDm.widthPixels / realDm.xdpi;
        double realHeight = realDm.heightPixels / realDm.ydpi;

        double screenSize = Math.sqrt(Math.pow(realWidth, 2) + Math.pow(realHeight, 2));
        return screenSize;
    }
}
