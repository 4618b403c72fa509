/*
 * Base splash screen whose onSplashBefore hook runs before any view is set, so subclasses can
 * prepare state first. The image is found by name at run time, and the finish hook runs on the
 * main thread once the delay passes.
 */
package com.landenia.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.common.lib.AbsSplashActivity;

/**
 * 闪屏：先调 onSplashBefore，显示启动图，停留 SPLASH_TIME 毫秒后调 onSplashFinish。
 */
public abstract class SplashActivity extends AbsSplashActivity {

    private static final long SPLASH_TIME = 1000;

    /**
     * Bound to the main looper so the delayed callback runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSplashBefore(this, savedInstanceState);

        ImageView splashView = new ImageView(this);
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // getIdentifier returns 0 when the app has no drawable named launch_screen, in which case
        // the view shows no image.
        splashView.setImageResource(getResources().getIdentifier("launch_screen", "drawable", getPackageName()));
        setContentView(splashView);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the finish hook if the activity was closed during the delay.
                if (!isFinishing()) {
                    onSplashFinish();
                }
            }
        }, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks here stops the delayed finish from firing after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
