/*
 * Shows a small floating window over the app, keeping the window manager, the layout parameters
 * and three window views in static fields that every caller of the lazily created singleton
 * shares. showWindow gets the WindowManager from the first context it sees, refreshes the cached
 * screen width, builds the small view and its layout once, and adds the view only when it has no
 * parent, so repeated calls reuse one view. The remove methods detach the big or hide view only
 * when a context and the window manager are both present, and clear the field in either case.
 */
package com.common.lib.eightdroughtwidget.giftbagwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class DjzjRoundWindowManager {

    private static DjzjRoundWindowManager instance;

    /**
     * While true, showWindow keeps the position already in layoutParams; once false, each call
     * measures the view and pins it to the right edge.
     */
    public static boolean isFirstShow = true;

    /**
     * 悬浮窗是否使能
     */
    public static boolean isEnabled = false;


    /**
     * 大悬浮窗
     */
    private static DjzjSdkRoundWindowBigView bigView;

    /**
     * 小悬浮窗
     */
    private static DjzjSdkRoundWindowSmallView smallView;

    /**
     * 隐藏窗口
     */
    private static DjzjSdkRoundWindowHideView hideView;

    private static WindowManager windowManager;

    private static WindowManager.LayoutParams layoutParams;


    /**
     * Width in pixels used to right-align the small view; refreshed at the start of every
     * showWindow call.
     */
    private int screenWidth;

    /**
     * The null check is repeated inside the class lock so two threads that both pass the first
     * check still create only one instance.
     */
    public static DjzjRoundWindowManager getInstance() {
        if (instance == null) {
            synchronized (DjzjRoundWindowManager.class) {
                if (instance == null) {
                    instance = new DjzjRoundWindowManager();
                }
            }
        }
        return instance;
    }


    @SuppressLint("WrongConstant")
    public void showWindow(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        //获取当前屏幕的大小
        updateScreenWidth(context);
        if (smallView == null) {
            smallView = new DjzjSdkRoundWindowSmallView(context);
            // layoutParams is built once and kept, so a later small view reuses the earlier
            // position and flags.
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                //格式化为RGBA_8888，背景透明的
                layoutParams.format = PixelFormat.RGBA_8888;
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                // Touches outside the window go to the windows behind it, and the window never
                // takes key focus.
                layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
                //我们小悬浮框放置的位置，我这里放到了右下角
                layoutParams.x = context.getResources().getDisplayMetrics().widthPixels;
                layoutParams.y = context.getResources().getDisplayMetrics().heightPixels;
                layoutParams.width = LayoutParams.WRAP_CONTENT;
                layoutParams.height = LayoutParams.WRAP_CONTENT;
            }
        }

        // The type is set on every call, so it also applies when layoutParams was created earlier.
        layoutParams.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        if (!isFirstShow) {
            //窗口大小改变后重新计算窗口位置
            final int uMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            final int vMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // UNSPECIFIED specs let the view report its natural size before it is attached.
            smallView.measure(uMeasureSpec, vMeasureSpec);
            final int orientation = context.getResources().getConfiguration().orientation;
            // With LEFT|TOP gravity x is the left edge: for screenWidth 1920 and a measured width
            // of 120, x is 1800 and the view touches the right edge.
            layoutParams.x = screenWidth - smallView.getMeasuredWidth();
        }
        // The view receives the same layoutParams object that is then passed to addView.
        smallView.setParams(layoutParams);
        if (smallView.getParent() == null) {
            // windowManager is taken from the context at the start of showWindow when it is still
            // null.
            windowManager.addView(smallView, layoutParams);
        }


    }

    /**
     * 重新定义屏幕的宽
     */
    public void updateScreenWidth(Context context) {
        // Starts from the display metrics width; on Android M and later, once windowManager is
        // set, the real display size replaces it (for example 2160 becomes 2280 when the metrics
        // leave out system bars).
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        Point point = new Point();
        if (windowManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            windowManager.getDefaultDisplay().getRealSize(point);
            screenWidth = point.x;
        }

    }


    /**
     * 移除大悬浮窗
     */
    public void removeBigView(Context context) {
        if (bigView != null) {
            if (context != null && windowManager != null) {
                windowManager.removeView(bigView);
            }
            // Cleared even when nothing was removed, so a later call is a no-op.
            bigView = null;

        }
    }

    /**
     * 移除隐藏的半圆窗口
     */
    public void removeHideView(Context context) {
        if (hideView != null) {
            if (context != null && windowManager != null) {
                windowManager.removeView(hideView);
            }
            hideView = null;

        }
    }


}
