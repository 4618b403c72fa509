/*
 * A floating button that lives in its own window and is moved by updating that window's
 * WindowManager.LayoutParams. Moving the finger past the touch slop drags the window. On release
 * after a drag, x jumps to the nearer screen edge, the position is stored in FloatWindowManager,
 * and a slide-out is scheduled for 3000 ms later. A tap without a drag opens
 * EightdRoughtMenuActivity. When the slide-out animation ends, FloatWindowManager shows its hide
 * view and removes this one. setParams must be called before the first drag, because updateLayout
 * writes into those params.
 */
package com.common.lib.eightdroughtwidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.lib.eightdroughtsdk.EightdRoughtMenuActivity;
import com.common.lib.eightdroughtutils.ResourceUtils;

/**
 * 小悬浮窗 View的实现
 */
public class EightdRoughtFloatWindowSmallView extends LinearLayout {

    /**
     * 当前触摸点在屏幕上的x坐标
     */
    private float rawX;

    /**
     * 当前触摸点在屏幕上的y坐标（已减去状态栏高度）
     */
    private float rawY;

    /**
     * 按下时触摸点相对于本View的y坐标
     */
    private float touchOffsetY;

    /**
     * The horizontal partner of touchOffsetY. Subtracting both offsets from the raw touch point
     * gives the window's top-left corner, so the finger keeps the spot where it grabbed the view.
     */
    private float touchOffsetX;

    /**
     * 用于更新小悬浮窗的位置
     */
    private WindowManager windowManager;

    /**
     * 小悬浮窗的参数
     */
    private WindowManager.LayoutParams layoutParams;

    private Context context;

    /**
     * The down position, in the same status-bar-adjusted coordinates as rawX and rawY, kept to
     * measure how far the finger has travelled.
     */
    private float downRawX = 0;
    private float downRawY = 0;
    private ImageView imageView;
    /**
     * Becomes true once a move passes the touch slop and stays true until ACTION_UP. At that point
     * it decides between treating the release as a drop or as a tap.
     */
    public boolean dragging = false;
    private boolean hidden = false;
    /**
     * Static, so it is shared by every instance. It is true while a slide-out runs, and during
     * that time both a second slide-out and tap-to-open-menu are ignored.
     */
    public static boolean animating;

    /**
     * @param context
     */
    public EightdRoughtFloatWindowSmallView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
        // The layout and the image id are looked up by name through ResourceUtils, so those names
        // must exist in the app's resources.
        LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "sysdk_layout_small_float", "layout"), this);
        imageView = findViewById(ResourceUtils.getResourceId(context, "sy_samll_float_iv", "id"));
        int viewWidth = imageView.getLayoutParams().width;
        int viewHeight = imageView.getLayoutParams().height;
        this.setOnTouchListener(touchListener);
    }

    OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Any new touch cancels a pending slide-out, so the button cannot slide away while the
            // user is handling it.
            handler.removeCallbacks(snapRunnable);
            Rect rect = new Rect();
            // The top of the visible frame is used as the status bar height, which puts rawY in
            // the same space as the window's y.
            getWindowVisibleDisplayFrame(rect);
            int statusBarHeight = rect.top;
            rawX = event.getRawX();//获取触摸点x坐标
            rawY = event.getRawY() - statusBarHeight;//获取触摸点y坐标
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchOffsetX = event.getX();
                    touchOffsetY = event.getY();
                    downRawX = rawX;
                    downRawY = rawY;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Straight-line distance from the down point, truncated to an int. For
                    // example, moving 6 px right and 8 px down gives 10.
                    int dis = (int) Math.sqrt(Math.abs((downRawX - (int) rawX) * (downRawX - (int) rawX) + (downRawY - (int) rawY) * (downRawY - (int) rawY)));
                    if (dis >= ViewConfiguration.getTouchSlop()) {
                        dragging = true;
                        updateLayout();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        dragging = false;
                        // With a screen width of 1080, releasing at x 500 snaps to 0 and releasing
                        // at x 600 snaps to 1080; updateLayout then pulls the right-edge case back
                        // inside.
                        if (rawX <= screenWidth/2) {
                            rawX = 0;
                        } else {
                            rawX = screenWidth;
                        }
                        // The unclamped top-left corner is saved so that snapRunnable can later
                        // choose a side from posX.
                        FloatWindowManager.posX = rawX - touchOffsetX;
                        FloatWindowManager.posY = rawY - touchOffsetY;
                        updateLayout();
                        handler.postDelayed(snapRunnable, 3000);
                    } else {
                        // A release without a drag counts as a tap. It opens the menu only when
                        // the big view is not showing and no slide-out is running.
                        if (!EightdRoughtloatWindowBigView.showing && !animating) {
                            if (handler != null) {
                                handler.removeCallbacks(snapRunnable);
                            }
                            openMenu();
                        }
                    }
                    touchOffsetX = touchOffsetY = 0;
                    break;
            }
            return true;
        }
    };

    /**
     * Handler used to snap the float window after timeout
     */
    private Handler handler = new Handler();


    /**
     * Runnable used to snap the float window after timeout
     */
    private Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            // A posX at or left of the middle slides out to the left (side 0); anything further
            // right slides out to the right (side 1).
            if (FloatWindowManager.posX <= FloatWindowManager.getScreenWidth() / 2) {
                slideOutToEdge(0);
            } else {
                slideOutToEdge(1);
            }
        }
    };

    private void openMenu(){
        Intent intent=new Intent(context, EightdRoughtMenuActivity.class);
        context.startActivity(intent);
    }

    private void slideOutToEdge(int side) {
        if(animating){
            return;
        }
        // The flag is set before the animation is loaded, so any further call returns early until
        // onAnimationEnd clears it.
        animating=true;
        Animation animation = null;
        if(side == 0){
            animation = AnimationUtils.loadAnimation(context, ResourceUtils.getResourceId(context, "sysdk_slide_out_left", "anim"));
        }else if(side == 1){
            animation = AnimationUtils.loadAnimation(context, ResourceUtils.getResourceId(context, "sysdk_slide_out_right", "anim"));
        }
        imageView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleared before the view is removed, so the next small view can slide out again.
                animating=false;
                FloatWindowManager.showHideView(context);
                FloatWindowManager.removeSmallView(context);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 更新小悬浮窗在屏幕中的位置。
     */
    private void updateLayout() {
        // The window's top-left corner is the finger position minus the grab offset recorded on
        // ACTION_DOWN.
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);
        int halfScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels / 2;
                imageView.setImageResource(ResourceUtils.getResourceId(getContext(), "hemei_img_float", "drawable"));
        // Only the right side is clamped. For example, with a screen width of 1080, a navigation
        // offset of 0 and a view width of 120, x is capped at 960.
        if (layoutParams.x > FloatWindowManager.getScreenWidth() - FloatWindowManager.getNavigationOffset(context) - getWidth()) {
            layoutParams.x = FloatWindowManager.getScreenWidth() - FloatWindowManager.getNavigationOffset(context) - getWidth();
        }

        // This reuses the same params object set through setParams, which is the one the window
        // was laid out with.
        windowManager.updateViewLayout(this, layoutParams);
        setVisibility(hidden?INVISIBLE:VISIBLE);
    }

    /**
     * Cancel screen sides snap.
     */
    public void cancelSnap() {
        if (handler != null)
            handler.removeCallbacks(snapRunnable);
    }

    /**
     * Snap the screen side after delay in milliseconds.
     */
    public void scheduleSnap() {
        // Uses the same 3000 ms delay as after a drop; cancelSnap removes the pending runnable.
        handler.postDelayed(snapRunnable, 3000);
    }

    public WindowManager.LayoutParams getParams() {
        return layoutParams;
    }

    /**
     * 设置小悬浮窗的参数
     *
     * @param params 小悬浮窗的参数
     */
    public void setParams(WindowManager.LayoutParams params) {
        // This object is changed in place by updateLayout and then passed to updateViewLayout.
        layoutParams = params;
    }

    public void setVisible(boolean visible){
        setVisibility(visible?VISIBLE:INVISIBLE);
    }
}
