package com.velvonex.sdk.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 跳转到系统设置页面开启权限
 */
public class PermissionUISetting {

    /**
     * The request code PermissionAty.onActivityResult handles when the settings page returns.
     */
    public static final int SETTING_REQUEST_CODE = 9191;

    private static PermissionUISetting instance;

    private PermissionUISetting() {
    }

    public static synchronized PermissionUISetting getInstance() {
        if (instance == null) {
            instance = new PermissionUISetting();
        }
        return instance;
    }

    /**
     * Opens this app's details page in the system settings, or the settings home where a device
     * has no such page.
     */
    public void goToSettingPage(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivityForResult(intent, SETTING_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), SETTING_REQUEST_CODE);
        }
    }
}
