/*
 * Shows short toasts. The text-taking methods pass the caller's message straight to show. The
 * single-argument methods resolve a string resource by name at run time and pass its text to show.
 */
package com.common.lib.eightdroughtutils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts. The one-argument methods show a fixed failure text from the string resources
 * (values/strings_utils.xml), looked up by name in the app package.
 */
public class ToastUtil {

    private static final String NETWORK_ERROR = "toast_network_error";
    private static final String REQUEST_FAILED = "toast_request_failed";

    public static void show(Context context, String msg) {
        // A null context, or a null or empty message, shows nothing, so callers need no checks of
        // their own.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showMessage(Context context, String msg) {
        show(context, msg);
    }

    /**
     * Among the no-message methods, only showNetworkError uses the network text. This one and the
     * other four all show the request-failed text.
     */
    public static void showToast(Context context) {
        showByName(context, REQUEST_FAILED);
    }

    public static void showNetworkError(Context context) {
        showByName(context, NETWORK_ERROR);
    }

    public static void showRequestError(Context context) {
        showByName(context, REQUEST_FAILED);
    }

    public static void showRequestFailed(Context context) {
        showByName(context, REQUEST_FAILED);
    }

    public static void showError(Context context) {
        showByName(context, REQUEST_FAILED);
    }

    public static void showFailure(Context context) {
        showByName(context, REQUEST_FAILED);
    }

    private static void showByName(Context context, String name) {
        if (context == null) {
            return;
        }
        // getIdentifier yields 0 when the app package has no string of that name. The check below
        // then returns before any toast is shown.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            L.e("ToastUtil", "no string " + name);
            return;
        }
        show(context, context.getString(id));
    }
}
