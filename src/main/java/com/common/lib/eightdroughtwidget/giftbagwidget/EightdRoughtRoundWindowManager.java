/*
 * Drives a floating gift-bag icon through a small state machine kept in static fields: viewState
 * records which of the small, big or hide views was last shown, isStarted blocks re-entry, and a
 * lazily created singleton exposes the operations. showView has to run first, because it is the
 * only method that fetches the WindowManager; on the first start it calls refreshViews, which adds
 * the small view and removes the other two. reset clears the flags and removes all three views, so
 * the next showView starts again from state 0. The small view first appears at configured
 * fractions of the screen size.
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

import com.common.lib.DataStore;

public class EightdRoughtRoundWindowManager {

    private static EightdRoughtRoundWindowManager instance;

    public static boolean isFirstShow = true;

    /**
     * 小悬浮窗
     */
    private static EightdRoughtSdkRoundWindowSmallView smallView;

    /**
     * 大悬浮窗
     */
    private static EightdRoughtSdkRoundWindowBigView bigView;

    /**
     * 隐藏窗口
     */
    private static EightdRoughtSdkRoundWindowHideView hideView;


    /**
     * 当前的视图等级
     * 0:未显示
     * 1:小半圆窗口
     * 2:大悬浮窗
     * 3:隐藏半圆窗口
     */
    public static int viewState = 0;

    private  static WindowManager windowManager;

    private static WindowManager.LayoutParams layoutParams;

    /**
     * Set by the first showView and cleared only by reset; while true, showView refreshes the
     * screen width and returns without touching any view.
     */
    private static boolean isStarted = false;

    /**
     * 是否正在启动
     */
    public static boolean isLaunched = false;


    private int screenWidth;

    /**
     * The inner null check under the class lock keeps two racing callers from each creating an
     * instance.
     */
    public static EightdRoughtRoundWindowManager getInstance() {
        if (instance == null) {
            synchronized (EightdRoughtRoundWindowManager.class) {
                if (instance == null) {
                    instance = new EightdRoughtRoundWindowManager();
                }
            }
        }
        return instance;
    }

   /**
    * The flags are cleared before the views are removed, so after reset a showView call goes back
    * through refreshViews.
    */
   public void reset(Context context){
        isStarted=false;
        isLaunched = false;
        viewState = 0;
        removeSmallView(context);
        removeBigView(context);
        removeHideView(context);
   }

    @SuppressLint("WrongConstant")
    public void showSmallView(Context context) {
        //获取当前屏幕的大小
        updateScreenWidth(context);
         if (smallView == null) {
              smallView = new EightdRoughtSdkRoundWindowSmallView(context);
            // Built only once; later small views reuse the first computed position.
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                //格式化为RGBA_8888，背景透明的
                layoutParams.format = PixelFormat.RGBA_8888;
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
                //按配置的比例确定小悬浮框的位置
                double iconX=context.getResources().getDisplayMetrics().widthPixels   * Double.valueOf(DataStore.getInstance().getGiftInfo().getData().getIcon_x());
                // Likewise a height of 2340 with icon_y 0.5 gives y = 1170.
                double iconY=context.getResources().getDisplayMetrics().heightPixels   * Double.valueOf(DataStore.getInstance().getGiftInfo().getData().getIcon_y());

                layoutParams.x = (int) iconX ;
                layoutParams.y = (int) iconY;
                layoutParams.width = LayoutParams.WRAP_CONTENT;
                layoutParams.height = LayoutParams.WRAP_CONTENT;
        }
    }



        // The type is set on every call, so reused params get it as well.
        layoutParams.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        if (!isFirstShow) {
            //窗口大小改变后重新计算窗口位置
            final int uMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            final int vMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            smallView.measure(uMeasureSpec, vMeasureSpec);
            final int orientation = context.getResources().getConfiguration().orientation;
            // Right-aligns the measured view, so a width of 1920 and a view width of 120 give x =
            // 1800.
            layoutParams.x = screenWidth - smallView.getMeasuredWidth();
        }
        smallView.setParams(layoutParams);
        if (smallView.getParent() == null) {
             // windowManager is only assigned in showView, so this call needs showView to have run
             // before.
             windowManager.addView(smallView, layoutParams);
        }
         // Recorded after the add so that showView and reset see the small view as current.
         viewState = 1;

    }

    /**
     * 重新定义屏幕的宽
     */
    public void updateScreenWidth(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        Point point = new Point();
         // The real display size is used only on Android M and later, and only once showView has
         // set windowManager.
         if (windowManager!=null&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            windowManager.getDefaultDisplay().getRealSize(point);
            screenWidth = point.x;
        }

    }


    /**
     * 移除大悬浮窗
     */
    public  void removeBigView(Context context) {
        if (bigView != null) {
            if (context != null &&windowManager != null) {
               windowManager.removeView(bigView);
            }
            bigView = null;

        }
    }

    /**
     * 移除隐藏的半圆窗口
     */
    public  void removeHideView(Context context) {
        if (hideView != null) {
            if (context != null &&windowManager != null) {
             windowManager.removeView(hideView);
            }
             hideView = null;

        }
    }

    /**
     * 移除小悬浮窗
     */
    public void removeSmallView(Context context) {
        if (smallView != null) {
            // The view is released before it is detached from the window.
            smallView.release();
            if (context != null &&windowManager != null) {
                try {
                    // Any exception from removeView, such as for a view that was never attached,
                    // is ignored so the field below is still cleared.
                    windowManager.removeView(smallView);
                } catch (Exception e) {

                }
            }

            smallView = null;

        }
    }


    public  void showView(Context context) {
       if (windowManager == null){
          windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
       }
        updateScreenWidth(context);
        // Repeated calls while started do nothing beyond updating the screen width.
        if (isStarted) {
            return;
        } else {
            isStarted = true;
            // State 0 builds the views from scratch; states 1 to 3 only make the existing view
            // visible again, and do nothing if that view is null.
            switch (viewState) {
                case 0:
                    refreshViews(context);
                    break;
                case 1:
                    if (smallView != null) {
                        smallView.setVisibilityState(View.VISIBLE);
                    }
                    break;
                case 2:
                    if (bigView != null) {
                        bigView.setVisibilityState(View.VISIBLE);
                    }
                    break;
                case 3:
                    if (hideView != null) {
                        hideView.setVisibilityState(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 刷新各个视图
     */
    public void refreshViews(Context context) {
        // The small view is shown first and then the other two are removed, which leaves viewState
        // at 1.
        showSmallView(context);
        removeBigView(context);
        removeHideView(context);
    }

}
