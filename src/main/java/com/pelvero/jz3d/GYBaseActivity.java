/*
 * Base activity for the Unity game: onCreate records the launch time, applies system UI and cutout
 * settings to the window, keeps the screen on, initialises the resource, language, utility and
 * sensor helpers, asks the subclass for its SdkApiBase and covers the Unity view with a splash
 * image. When the game calls onGameLaunched, the launch time is logged and the splash fades out on
 * the UI thread and is removed. The sensor helper pauses and resumes with the activity. The class
 * also offers permission requests with an optional rationale dialog, toasts, and an app restart
 * scheduled through AlarmManager.
 */
package com.pelvero.jz3d;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.pelvero.jz3d.sdk.api.SdkApiBase;
import com.pelvero.jz3d.sensor.SensorHelper;
import com.pelvero.jz3d.utils.LanguageUtil;
import com.pelvero.jz3d.utils.LogUtil;
import com.pelvero.jz3d.utils.ResourceLoader;
import com.pelvero.jz3d.utils.ResourceUtil;
import com.pelvero.jz3d.utils.UtilsHelper;

/**
 * @brief 游戏基础Activity
 */
public abstract class GYBaseActivity extends UnityPlayerActivity {
    /**
     * Static and set in each onCreate, so it holds whatever the most recent activity's initSdkApi
     * returned, including null.
     */
    public static SdkApiBase sdkApi = null;     //< Java->C# callToSdk

    protected ImageView mSplashView;            //< 启动图
    protected long mLaunchTime = 0;             //< 启动时间
    /**
     * Reset in onCreate and set only by onGameLaunched.
     */
    protected boolean mIsGameLaunched = false;  //< Unity是否启动完成

    /**
     * 初始化SdkApi
     * @return
     */
    protected abstract SdkApiBase initSdkApi();

    /**
     * @brief Activity 回调
     * @param bundle
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        mLaunchTime = System.currentTimeMillis();

        // 隐藏虚拟按键
        hideVirtualButton();

        //< keep screen on
        setKeepScreenOn(true);

        // 初始化
        ResourceLoader.setContext(this);
        LanguageUtil.init(this);
        UtilsHelper.init(this);
        SensorHelper.getInstance().init(this);
        sdkApi = initSdkApi();
        // A null result only prints a stack trace; onCreate carries on with sdkApi left null.
        if(null==sdkApi) {
            try {
                throw new Exception("initSdkApi function must be overrided!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 显示启动图
        mIsGameLaunched = false;
        showSplash();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SensorHelper.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SensorHelper.getInstance().resume();
    }

    //< 隐藏虚拟按键
    protected void hideVirtualButton() {
        Window window = getWindow();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.systemUiVisibility = 5894;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = 1;
        }

        window.setAttributes(layoutParams);
    }

    //< 设置屏幕常亮
    protected void setKeepScreenOn(boolean keepScreenOn) {
        getWindow().getDecorView().setKeepScreenOn(keepScreenOn);
    }

    /**
     * @brief 显示启动图.
     */
    public void showSplash() {
        LogUtil.LOGD("showSplash");

        // The splash is created only once and only when mUnityPlayer exists; MATCH_PARENT makes it
        // cover the whole player view.
        if (null == mSplashView && null != mUnityPlayer) {
            mSplashView = new ImageView(this);
            mSplashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Colour and image are looked up by resource name, so both resources must exist in the
            // app package.
            int bgColor = ResourceUtil.getColorId(this, "splash_bg_color");
            mSplashView.setBackgroundColor(getResources().getColor(bgColor));
            int resId = ResourceUtil.getDrawableId(this, "launch_screen");
            mSplashView.setImageResource(resId);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUnityPlayer.addView(mSplashView, lp);
        }
    }

    /**
     * @brief 隐藏启动图
     */
    public void hideSplash() {
        LogUtil.LOGD("hideSplash");

        if (null != mSplashView && null != mUnityPlayer) {
            // Fades from fully opaque to transparent over 200 ms.
            AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(200);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LogUtil.LOGD("onAnimationEnd");
                    if (null != mSplashView) {
                        // Removal happens only when the fade ends, and clearing the field lets a
                        // later showSplash create a new splash.
                        mUnityPlayer.removeView(mSplashView);
                        mSplashView = null;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mSplashView.startAnimation(fadeOut);
        }
    }

    /**
     * @brief 游戏启动完成触发
     */
    public void onGameLaunched() {
        mIsGameLaunched = true;

        // Measured from onCreate: a launch at 1000 ms and a callback at 4500 ms log 3500ms.
        long launchElapsed = System.currentTimeMillis() - mLaunchTime;
        LogUtil.LOGW("Game launch time: %sms", String.valueOf(launchElapsed) );

        // hideSplash starts an animation on a view, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideSplash();
            }
        });
    }

    /**
     * 请求权限
     * @param permission
     * @param rationale
     * @param requestCode
     */
    public void requestPermission(final String permission, String rationale, final int requestCode) {
        // When a rationale is due, the request is made only if the user taps the positive button;
        // the negative button has no listener and only closes the dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(GYBaseActivity.this, permission)) {
            showAlertDialog("111", rationale, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(GYBaseActivity.this, new String[]{permission}, requestCode);
                }
            }, "yes", null, "no");
        } else {
            ActivityCompat.requestPermissions(GYBaseActivity.this, new String[]{permission}, requestCode);
        }
    }

    /**
     * 弹出对话框
     * @param title
     * @param message
     * @param onPositiveButtonClickListener
     * @param positiveText
     * @param onNegativeButtonClickListener
     * @param negativeText
     * @return
     */
    public AlertDialog showAlertDialog(String title, String message, DialogInterface.OnClickListener onPositiveButtonClickListener, String positiveText, DialogInterface.OnClickListener onNegativeButtonClickListener, String negativeText){
        AlertDialog.Builder builder = new AlertDialog.Builder(GYBaseActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        return builder.show();
    }

    /**
     * 显示Toast
     * @brief 短显示
     * @param msg
     */
    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }
    public void showToast(int stringResID) {
        showToast(stringResID, Toast.LENGTH_SHORT);
    }
    public void showToast(String msg, int duration) {
        // A null or empty message shows nothing; the resource-id overloads do no such check.
        if(msg != null && !msg.equals("")){
            Toast.makeText(this, msg, duration).show();
        }
    }
    public void showToast(int stringResID, int duration) {
        Toast.makeText(this, stringResID, duration).show();
    }

    /**
     * @brief 重新启动应用
     * @param miliSec 重启等待 千分之秒
     */
    public void relaunchApp(long miliSec)
    {
        // A zero or negative delay becomes 1000 ms.
        if(miliSec<=0) miliSec = 1000;
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        // FLAG_ONE_SHOT lets the pending intent fire only once, and FLAG_IMMUTABLE stops others
        // from changing it.
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mStartActivity,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm fires at wall-clock now plus the delay, so relaunchApp(0) restarts the app
        // about one second later.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + miliSec, mPendingIntent);
        // The process ends straight after the alarm is scheduled, so the alarm is what starts the
        // app again.
        System.exit(0);
    }

    /**
     * 获取默认语言
     * @return
     */
    public String getDefaultLanguage()
    {
        // Returns "cn" unless a subclass overrides it.
        return "cn";
    }
}
