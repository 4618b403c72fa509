/*
 * Gathers device identifiers and properties and packs them into a JSON object. A single lazily
 * created instance starts a background thread that fetches the advertising ID into a static field,
 * which getDeviceInfoV2 reads later. The device id is computed once and saved under "deviceUuid"
 * in the "velvonex_file" preferences, then read back on later calls. Screen size, device name and
 * language are read fresh on each call.
 */
package com.velvonex.sdk.common;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.velvonex.sdk.utils.ApkInfo;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.utils.StringUtil;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONObject;

public class DeviceInfo {
    private static DeviceInfo instance;
    /**
     * Written by the constructor's background thread. It is null until that thread's getAdId
     * returns, and "" if the lookup failed.
     */
    private static String ADID;

    /**
     * A UUID built from an id whose hashCode is 0 produces exactly this string, and getDeviceUUID
     * treats it like an empty id.
     */
    private final String UUIDERROR = "00000000-0000-0000-0000-000000000000";

    private DeviceInfo(final Context context) {
        // getAdvertisingIdInfo blocks on Google Play services and must not run on the main thread,
        // so the lookup happens here, off the caller's thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                ADID = getAdId(context);
            }
        };
        thread.start();
    }

    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * Android Device Name
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive. Manufacturer "acme" with model "X1" gives "Acme X1",
        // and model "acme X1" also gives "Acme X1", taken from the model alone.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Get Device UUID.
     *
     * @param context
     * @return UUID. If it cannot be generated, the stored AppsFlyer uid is used instead.
     */
    public String getDeviceUUID(Context context) {
        String deviceId = SPUtil.getStringFromSharedPreferences(context, "deviceUuid", "velvonex_file");

        // Only computed when nothing is stored, so later calls return the saved value unchanged.
        if (TextUtils.isEmpty(deviceId)) {
            try {
                // Concatenating with "" turns a null result into the string "null", which the next
                // check catches.
                String androidId =
                        "" + Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // Use android_id as the default value, if fail then random UUID
                if (TextUtils.isEmpty(androidId) || "null".equals(androidId)) {
                    androidId = UUID.randomUUID().toString();
                }
                Log.d("androidId--" + androidId + "--DeviceId----IMEI--");
                // Only the 32-bit hash goes into the high bits, sign-extended, and the low 64 bits
                // are zero. A hash of 1 gives 00000000-0000-0001-0000-000000000000, and a random
                // fallback UUID is collapsed to its hash the same way.
                UUID uuid = new UUID(androidId.hashCode(), 0L);
                deviceId = uuid.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the fallback key is empty too, an empty id is saved, and because the stored value
            // is then empty the next call computes it again.
            if (TextUtils.isEmpty(deviceId) || UUIDERROR.equals(deviceId)) {
                deviceId = SPUtil.getStringFromSharedPreferences(context, "appsflyer_uid",
                        "velvonex_file");
            }

            SPUtil.saveToSharedPreferences(context, "deviceUuid", deviceId, "velvonex_file");
        }

        Log.d("device--" + deviceId);
        return deviceId;
    }

    public String getAndroidId(Context context) {
        String androidId =
                Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    public String getAdId(Context context) {
        String id = "";
        try {
            // Only the three checked exceptions are caught; a null info object or a caught failure
            // leaves the result as "".
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null) {
                id = adInfo.getId();
            }
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * int convert ip address
     */
    public String intToIp(int i) {
        return (i >> 24 & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + (i & 0xFF);
    }

    /**
     * Get screen size of mobile device.
     *
     * @param context
     *            Android context.
     * @return A format of the widthPixels|heightPixels.
     */
    private String getScreenSize(Context context) {
        String screenWidth = "";
        String screenHeight = "";
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x + "";
        screenHeight = size.y + "";
        // For a 1080 by 2340 display this returns "1080|2340".
        return screenWidth + "|" + screenHeight;
    }

    private String getScreenWidth(Context context) {
        String screenWidth = "";
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x + "";
        return screenWidth;
    }

    private String getScreenHeight(Context context) {
        String screenHeight = "";
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y + "";
        return screenHeight;
    }

    /**
     * All fields are put in order inside one try, so a failure part way through leaves only the
     * earlier keys in the returned object.
     */
    public JSONObject getDeviceInfoV2(Context context) {
        JSONObject obj = new JSONObject();
        try {

            obj.put("device_id", getDeviceUUID(context));
            obj.put("screen_height", getScreenHeight(context));
            obj.put("screen_width", getScreenWidth(context));
            obj.put("ios_idfa", "");
            obj.put("android_imei", "");
            // ADID is null until the thread started in the constructor finishes, and org.json
            // drops a key whose value is put as null.
            obj.put("android_adv_id", ADID);
            obj.put("android_id", getAndroidId(context));
            obj.put("device_name", getDeviceName());
            obj.put("os_ver", Build.VERSION.SDK_INT + "|" + Build.VERSION.RELEASE);
            obj.put("sdk_ver", SdkInfo.newInstance().getSdkVersion());
            obj.put("package_name", ApkInfo.getApkPackageName(context));
            obj.put("os_type", "android");
            obj.put("net_type", 0);
            obj.put("user_agent", "");
            obj.put("language", StringUtil.getLocalLanguage());
            // Expects a tag such as "en-US", which gives lang "en" and country "US". A tag with no
            // '-' throws when indexing [1], so "country" is left out.
            obj.put("lang", StringUtil.getLocalLanguage().split("-")[0]);
            obj.put("country", StringUtil.getLocalLanguage().split("-")[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

}
