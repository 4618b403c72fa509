/*
 * Singleton that answers whether a single runtime permission is currently granted. It uses
 * ContextCompat on API 23 and above.
 */
package com.velvonex.sdk.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * 检查权限是否已授权
 */
public class PermissionChecker {

    private static PermissionChecker instance;

    private PermissionChecker() {
    }

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized PermissionChecker getInstance() {
        if (instance == null) {
            instance = new PermissionChecker();
        }
        return instance;
    }

    /**
     * Before API 23 permissions are granted at install time.
     */
    public boolean hasPermission(Context context, String permission) {
        // VERSION_CODES.M is API 23; below it this method returns true without consulting the
        // context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Only PERMISSION_GRANTED counts as granted; any other result, such as a denial, gives
        // false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
