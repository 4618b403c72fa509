/*
 * Small helpers over a Context's resources: pixel sizes, drawables, strings, inflated views and
 * screen size.
 */
package com.common.lib.eightdroughtutils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before the int cast to round to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * density + 0.5f);
    }

    public static int dip2px(Context context, float dip) {
        return dp2px(context, dip);
    }

    public static Drawable getDrawable(Context context, int resId) {
        // The themed getDrawable overload needs API 21 or higher.
        return context.getResources().getDrawable(resId, context.getTheme());
    }

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static View inflate(Context context, int layoutId) {
        return View.inflate(context, layoutId, null);
    }

    public static int getScreenWidth(Context context) {
        // The size in the current orientation, so width and height swap on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
