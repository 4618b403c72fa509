/*
 * Keeps one small floating view, one hide view and one big view as static singletons in the system
 * window layer, all placed through one shared LayoutParams object. showSmallView builds those
 * params on first use from posX and posY. showHideView reads both smallView and layoutParams, so
 * showSmallView must have run first. Show calls, and remove calls that find a view, re-read the
 * screen size through refreshWindowManager, so right-edge snapping follows the current
 * orientation. Remove methods detach a view and null its field, so the next show builds a new one.
 */
package com.common.lib.eightdroughtwidget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class FloatWindowManager
{
  private static EightdRoughtFloatWindowSmallView smallView;
  private static EightdRoughtloatWindowBigView bigView;
  private static EightdRoughtFloatWindowHideView hideView;
  /**
   * Shared by the small and hide views, so an x change made for one carries over when the other is
   * added or re-shown.
   */
  private static WindowManager.LayoutParams layoutParams;
  private static WindowManager windowManager;
  private static int screenWidth;
  private static int screenHeight;
  /**
   * Read to seed the first window position and to decide right-edge snapping: any value past half
   * the screen width snaps the view to the right edge.
   */
  public static float posX;
  public static float posY;
  
  public static int getScreenWidth()
  {
    return screenWidth;
  }
  
  public static void showHideView(Context context)
  {
    WindowManager manager = refreshWindowManager(context);
    // Integer division happens before the float conversion, e.g. a 1081 px width gives 540.0.
    float halfScreenWidth = screenWidth / 2;
    if (hideView == null)
    {
      int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      smallView.measure(widthSpec, heightSpec);
      int smallViewWidth = smallView.getMeasuredWidth();
      // The side is chosen from the small view's centre. With a 1080 px screen, x 900 and width
      // 120: 900 + 60 = 960 > 540, so the view is built with 1 and x moves to 960.
      if (layoutParams.x + smallViewWidth / 2 <= halfScreenWidth) {
        hideView = new EightdRoughtFloatWindowHideView(context, 0);
      } else {
        hideView = new EightdRoughtFloatWindowHideView(context, 1);
        layoutParams.x += smallViewWidth / 2;
      }
    }
    // Right-edge snap: x becomes screen width minus the view width, minus the navigation offset in
    // landscape. For example, 1920 - 126 - 60 = 1734.
    if ((int)posX > screenWidth / 2)
    {
      int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      hideView.measure(widthSpec, heightSpec);
      if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
        layoutParams.x = (screenWidth - getNavigationOffset(context) - hideView.getMeasuredWidth());
      } else {
        layoutParams.x = (screenWidth - hideView.getMeasuredWidth());
      }
    }
    // A login while the hide view is shown adds a new small view, whose slide-out comes back here.
    if (hideView.getParent() == null) {
      manager.addView(hideView, layoutParams);
    }
  }
  
  /**
   * Resets the animation flag, then measures the status bar height, which is 0 if lookup fails.
   * The layout params are created only once, so later calls keep whatever x and y the shared
   * params already hold unless the right-edge snap overwrites x.
   */
  public static void showSmallView(Context context)
  {
    EightdRoughtFloatWindowSmallView.animating = false;
    int statusBarHeight = 0;
    try
    {
      statusBarHeight = getStatusBarHeight(context);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    WindowManager manager = refreshWindowManager(context);
    if (smallView == null)
    {
      smallView = new EightdRoughtFloatWindowSmallView(context);
      if (layoutParams == null)
      {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.x = ((int)posX);
        layoutParams.y = ((int)posY + statusBarHeight);
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
      }
    }
    // Set on every call, not only when the params are first built.
    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
    if ((int)posX > screenWidth / 2)
    {
      int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      smallView.measure(widthSpec, heightSpec);
      if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
        layoutParams.x = (screenWidth - getNavigationOffset(context) - smallView.getMeasuredWidth());
      } else {
        layoutParams.x = (screenWidth - smallView.getMeasuredWidth());
      }
    }
    smallView.setParams(layoutParams);
    // Skips adding when the view is already attached, so repeated calls do not add it twice.
    if (smallView.getParent() == null) {
      manager.addView(smallView, layoutParams);
    }
    smallView.scheduleSnap();
  }
  
  /**
   * Compares the resource screen size with the default display size. When height exceeds width,
   * the height gap is returned; otherwise the width gap is returned. For example, 2040 - 1920 =
   * 120 in landscape.
   */
  public static int getNavigationOffset(Context context)
  {
    WindowManager manager = refreshWindowManager(context);
    DisplayMetrics metrics = new DisplayMetrics();
    manager.getDefaultDisplay().getMetrics(metrics);
    int displayHeight = metrics.heightPixels;
    int displayWidth = metrics.widthPixels;
    if (screenHeight - screenWidth > 0) {
      return screenHeight - displayHeight;
    }
    return screenWidth - displayWidth;
  }
  
  /**
   * Overwrites the cached screen size and window manager on every call; "window" is the window
   * service name.
   */
  private static WindowManager refreshWindowManager(Context context)
  {
    screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    windowManager = (WindowManager)context.getSystemService("window");
    return windowManager;
  }
  
  /**
   * Reads the platform's internal status_bar_height dimension through reflection and converts it
   * to pixels; any exception along the way yields 0.
   */
  public static int getStatusBarHeight(Context context)
  {
    int i = 0;
    try
    {
      Class dimenClass = Class.forName("com.android.internal.R$dimen");
      Object dimenInstance = dimenClass.newInstance();
      i = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
      i = context.getResources().getDimensionPixelSize(i);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      i = 0;
    }
    return i;
  }
  
  /**
   * Removes the big, hide and small views in that order, then clears both static flags even if no
   * view existed.
   */
  public static void removeAllViews(Context context)
  {
    removeBigView(context);
    removeHideView(context);
    removeSmallView(context);
    EightdRoughtloatWindowBigView.showing = false;
    EightdRoughtFloatWindowSmallView.animating = false;
  }
  
  /**
   * The showing flag is cleared even when no big view exists. A null context skips the window
   * removal but still drops the reference.
   */
  public static void removeBigView(Context context)
  {
    EightdRoughtloatWindowBigView.showing = false;
    if (bigView != null)
    {
      if (context != null)
      {
        WindowManager manager = refreshWindowManager(context);
        if (manager != null) {
          manager.removeView(bigView);
        }
      }
      bigView = null;
    }
  }
  
  public static void removeHideView(Context context)
  {
    if (hideView != null)
    {
      if (context != null)
      {
        WindowManager manager = refreshWindowManager(context);
        if (manager != null) {
          manager.removeView(hideView);
        }
      }
      hideView = null;
    }
  }
  
  public static void removeSmallView(Context context)
  {
    EightdRoughtFloatWindowSmallView.animating = false;
    if (smallView != null)
    {
      // The pending snap is cancelled before detaching. A removal failure, such as a view that is
      // not attached, is swallowed so the field is still cleared.
      smallView.cancelSnap();
      if (context != null)
      {
        WindowManager manager = refreshWindowManager(context);
        if (manager != null) {
          try
          {
            manager.removeView(smallView);
          }
          catch (Exception e) {}
        }
      }
      smallView = null;
    }
  }
  
  /**
   * The small view is shown before the others are removed, so it reuses the shared params,
   * including any half-width x shift made in showHideView.
   */
  public static void resetToSmallView(Context context)
  {
    EightdRoughtloatWindowBigView.showing = false;
    EightdRoughtFloatWindowSmallView.animating = false;
    showSmallView(context);
    removeBigView(context);
    removeHideView(context);
  }
}
