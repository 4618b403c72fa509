/*
 * Implements the ISdkApi bridge that the game engine calls into. Each request goes to one of
 * several places: the host activity, the camera, voice, notice or sensor singletons, the
 * UtilsHelper and DeviceUtil helpers, or the channel user system. The constructor wires the
 * singletons to the activity and starts the user system SDK, so it has to run before any
 * forwarding method is used. The host activity must pass its lifecycle callbacks through the
 * public onActivityResult, onDestroy and instance-state methods. Dialogs and the splash are posted
 * to the UI thread, and answers that arrive later go back to the engine as UnityMessageSender
 * messages.
 */
package com.pelvero.jz3d.sdk.api;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.pelvero.jz3d.GYBaseActivity;
import com.pelvero.jz3d.UnityMessageSender;
import com.pelvero.jz3d.camera.CameraManager;
import com.pelvero.jz3d.notice.NoticeUtil;
import com.pelvero.jz3d.sensor.SensorHelper;
import com.pelvero.jz3d.usersystem.UserSystemBase;
import com.pelvero.jz3d.utils.DeviceUtil;
import com.pelvero.jz3d.utils.UtilsHelper;
import com.pelvero.jz3d.voice.VoiceManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台相关
 */
public class SdkApiBase implements ISdkApi {
    private static final String LOG_TAG = "SdkApiBase";
    /**
     * Passed to startActivityForResult in goToCleanDisk and matched again in onActivityResult.
     * This constant is the only link between the two, so both sides must keep using it.
     */
    protected static final int GO_TO_CLEAN_REQUEST_CODE = 42;

    /**
     * Every UI call and every context lookup goes through this activity. It is set once, in the
     * constructor.
     */
    protected GYBaseActivity mainActivity;
    /**
     * Channel user system. It handles login, purchase and exit, and it is also the first source
     * consulted by getExtraKey.
     */
    protected UserSystemBase usersystem;

    private boolean mIsClosing = false;


    /**
     * mainActivity is assigned first because each singleton init receives it. The user system SDK
     * is started last, after the camera, voice and notice managers are ready.
     */
    public SdkApiBase(GYBaseActivity activity, UserSystemBase userSystem) {
        mainActivity = activity;
        CameraManager.getInstance().init(mainActivity);
        VoiceManager.getInstance().init(mainActivity);
        NoticeUtil.getInstance().init(mainActivity);
        usersystem = userSystem;
        usersystem.initSDK(mainActivity);
    }

    /**
     * The camera manager sees every result, whatever the request code. Only the clean-disk code
     * also notifies the engine, and resultCode is not checked, so a cancelled picker still sends
     * OnCleanDiskCallback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CameraManager.getInstance().onActivityResult(requestCode, resultCode, data);
        if (requestCode == GO_TO_CLEAN_REQUEST_CODE)
            UnityMessageSender.sendToSdk("OnCleanDiskCallback");

    }

    /**
     * Only the voice recognizer is released here; the other managers are left as they are.
     */
    public void onDestroy() {
        VoiceManager.getInstance().destoyRecognizer();
    }

    /**
     * The bundle is handed to the camera manager; the host activity should call this together with
     * onRestoreInstanceState.
     */
    public void onSaveInstanceState(Bundle outState) {
        CameraManager.getInstance().onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        CameraManager.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public String getDefaultLanguage() {
        return mainActivity.getDefaultLanguage();
    }

    @Override
    public void onGameLaunched() {
        mainActivity.onGameLaunched();
    }


    @Override
    public void showSplash() {
        // runOnUiThread lets the engine call this from any thread; when already on the UI thread
        // the Runnable runs at once.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.showSplash();
            }
        });
    }

    @Override
    public void restartGame() {
        // A restart only shows the splash again, within the same activity, unlike relaunchGame
        // which goes through relaunchApp.
        showSplash();
    }

    /**
     * Shown when launch files are damaged but a quick repair is still possible. The single button
     * sends QuickFixClient to the engine, which performs the repair.
     */
    @Override
    public void onLaunchError() {
        Log.e(LOG_TAG, "onLaunchError()");

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = "啊哦";
                String msg = "客户端文件损坏，快速修复之后再重新启动。";
                String buttonText = "快速修复";
                mainActivity.showAlertDialog(title, msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UnityMessageSender.sendToSdk("QuickFixClient");
                    }
                }, buttonText, null, null);
            }
        });
    }

    /**
     * Used when repair can no longer help. The only button calls quitGame(true), which finishes
     * the activity rather than going through the user system exit.
     */
    @Override
    public void onLaunchFail() {
        Log.e(LOG_TAG, "onLaunchFail()");

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = "啊哦";
                String msg = "客户端文件损坏，快速修复也没用了。";
                String buttonText = "退出游戏";
                mainActivity.showAlertDialog(title, msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quitGame(true);
                    }
                }, buttonText, null, null);
            }
        });
    }

    /**
     * The single button forces a full relaunch through relaunchGame instead of another in-process
     * restart.
     */
    @Override
    public void onRestartError() {
        Log.e(LOG_TAG, "onRestartError()");

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = "啊哦";
                String msg = "重启有报错。";
                String buttonText = "强制重启";
                mainActivity.showAlertDialog(title, msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        relaunchGame();
                    }
                }, buttonText, null, null);
            }
        });
    }

    @Override
    public void relaunchGame() {
        // The fixed delay value of 500 is passed straight to the activity's relaunchApp, which
        // handles the relaunch itself.
        long delay = 500L;
        mainActivity.relaunchApp(delay);
    }

    @Override
    public void captureScreen(String path, int maxWidth, int maxHeight) {
    }

    @Override
    public void openCamera(String tempFilePath, int maxWidth, int maxHeight) {
        CameraManager.getInstance().openCamera(tempFilePath, maxWidth, maxHeight);
    }

    @Override
    public void openAlbum(String tempFilePath, int maxWidth, int maxHeight) {
        CameraManager.getInstance().openAlbum(tempFilePath, maxWidth, maxHeight);
    }

    @Override
    public void openURL(String urlStr) {
        UtilsHelper.openURL(urlStr);
    }

    /**
     * Returns an absolute path inside the app's OBB directory. If anything throws, such as the
     * package lookup, the stack trace is printed and null is returned.
     */
    @Override
    public String getObbPath(String obbName) {
        try {
            File obbDir = mainActivity.getObbDir();
            if(obbName == null || obbName.equals("")) {
                String pkgName = mainActivity.getPackageName();
                int versionNumber = mainActivity.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
                // A null or empty name gets the default expansion-file name. For example,
                // versionCode 12 and package com.example.app give "main.12.com.example.app.obb",
                // appended to obbDir after a slash.
                obbName = String.format("main.%d.%s.obb", versionNumber, pkgName);
            }
            obbName = obbDir.getPath() + "/" + obbName;
            return obbName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void copyToClipboard(String str) {
        UtilsHelper.setClipboardStr(str);
    }

    @Override
    public String getClipboardString() {
        return UtilsHelper.getClipboardStr();
    }

    @Override
    public String getDeviceUID() {
        return UtilsHelper.getUid();
    }

    @Override
    public float getBatteryLevel() {
        return UtilsHelper.getBatteryLevel();
    }

    @Override
    public int getBatteryState() {
        return UtilsHelper.getBatteryState();
    }

    @Override
    public int getNetworkType() {
        return UtilsHelper.getNetworkType(mainActivity);
    }

    @Override
    public int getNetworkStatus() {
        return UtilsHelper.getNetworkStatus();
    }

    @Override
    public int getScreenOri(){
        return UtilsHelper.getScreenOri();
    }

    @Override
    public void setScreenBrightness(float value) {
        UtilsHelper.setScreenBrightness(value);
    }
    @Override
    public float getScreenBrightness() {
        return UtilsHelper.getScreenBrightness();
    }

    @Override
    public int getSIMOperator(){
        return UtilsHelper.getSIMOperator();
    }

    @Override
    public String getOSVersion() {
        return UtilsHelper.getOSVersion();
    }

    @Override
    public String getDeviceIMEI() {
        return DeviceUtil.getIMEI(mainActivity);
    }

    @Override
    public String getDeviceId() {
        return DeviceUtil.getDeviceId(mainActivity);
    }

    @Override
    public String getPackageName() {
        return UtilsHelper.getBundleId();
    }

    @Override
    public String getVersionCode() {
        return UtilsHelper.getAppVersionCode();
    }

    @Override
    public String getVersionName() {
        return UtilsHelper.getAppVersionName();
    }

    // This method for get mac address
    @Override
    public String getMacAddress(){
        return UtilsHelper.getMacAddress(mainActivity);
    }

    @Override
    public String getExtraKey(int keyCode) {
        // A non-empty channel value always wins. The built-in probes below run only when the
        // channel returns the empty string, and unknown keys fall through to that empty string.
        String value = usersystem.getChannelVar(keyCode);
        if (value.equals("")) {
            switch (keyCode) {
            case 1002: // 设备型号
                value = UtilsHelper.getDeviceModel();
                break;
            // Returns notch insets as a JSON string. On API 28 and above the values come from the
            // DisplayCutout of the decor view's root insets. If the view, its insets or the cutout
            // is null, the result is "{}".
            case 1003: {// 刘海
                final String side;
                int[] notchSize = new int[2];
                boolean hasNotch = false;
                JSONObject json = new JSONObject();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    final View decorView = mainActivity.getWindow().getDecorView();
                    if (decorView != null) {
                        final WindowInsets windowInsets = decorView.getRootWindowInsets();
                        if (windowInsets != null) {
                            final DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                            if (displayCutout != null) {
                                try {
                                    json.put("left", displayCutout.getSafeInsetLeft());
                                    json.put("right", displayCutout.getSafeInsetRight());
                                    json.put("top", displayCutout.getSafeInsetTop());
                                    json.put("bottom", displayCutout.getSafeInsetBottom());
                                    // The bounding rectangles are stored as a whole list under
                                    // "rect", next to the four safe-inset numbers.
                                    json.put("rect", displayCutout.getBoundingRects());
                                } catch (JSONException ex) {
                                    Log.e(LOG_TAG, ex.getMessage());
                                }
                            }

                        }
                    }
                } else {
                    Log.e(LOG_TAG, "[Notch] start");

                    // Before API 28, the vendor probes are tried in this order and the first match
                    // alone supplies notchSize. With no match, hasNotch stays false and the result
                    // is "{}".
                    if (UtilsHelper.hasNotchAtHuawei(mainActivity)) {
                        // 华为
                        Log.e(LOG_TAG, "[Notch] huawei");
                        hasNotch = true;
                        notchSize = UtilsHelper.getNotchSizeAtHuawei(mainActivity);
                    } else if (UtilsHelper.hasNotchAtOPPO(mainActivity)) {
                        // OPPO
                        Log.e(LOG_TAG, "[Notch] oppo");
                        hasNotch = true;
                        notchSize = UtilsHelper.getOppoNotchSize(mainActivity);
                    } else if (UtilsHelper.hasNotchAtVivo(mainActivity)) {
                        // VIVO
                        Log.e(LOG_TAG, "[Notch] vivo");
                        hasNotch = true;
                        notchSize = UtilsHelper.getVivoNotchSize(mainActivity);
                    } else if (UtilsHelper.hasNotchAtXiaoMi(mainActivity)) {
                        Log.e(LOG_TAG, "[Notch] xiaomi");
                        hasNotch = true;
                        notchSize = UtilsHelper.getXiaomiNotchSize(mainActivity);
                    } else if (UtilsHelper.hasNotchAtLenovo(mainActivity)) {
                        Log.e(LOG_TAG, "[Notch] Lenovo");
                        hasNotch = true;
                        notchSize = UtilsHelper.getLenovoNotchSize(mainActivity);
                    }
                    if (hasNotch == true) {
                        Log.e(LOG_TAG, "[Notch] FindNotch");
                        // The JSON key is picked from the current orientation: landscape-right
                        // gives "right", portrait gives "top", upside-down gives "bottom", and any
                        // other value gives "left".
                        final int deviceForward = UtilsHelper.getScreenOri();
                        if (deviceForward == UtilsHelper.ScreenOrientation.DEVICE_ORIENTATION_LANDSCAPE_RIGHT.ordinal()) {
                            side = "right";
                        } else if (deviceForward == UtilsHelper.ScreenOrientation.DEVICE_ORIENTATION_PORTRAIT.ordinal()) {
                            side = "top";
                        } else if (deviceForward == UtilsHelper.ScreenOrientation.DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN.ordinal()) {
                            side = "bottom";
                        } else {
                            side = "left";
                        }
                        try {
                            // Only the second array element is stored. For example, portrait with
                            // notchSize {100, 80} yields {"height"-free} JSON {"top":80}.
                            json.put(side, notchSize[1]);
                        } catch (JSONException ex) {
                            Log.e(LOG_TAG, ex.getMessage());
                        }
                    }
                }
                Log.e(LOG_TAG, "[Notch] return");
                value = json.toString();
                break;
            }
            case 1004 : { // StatusBar
                JSONObject json = new JSONObject();
                int height = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    final Context context = mainActivity.getApplicationContext();
                    // The status bar height is looked up by name as the platform dimen resource. A
                    // non-positive resource id leaves the height at 0, giving {"height":0}. Below
                    // API 28 nothing is put in, so the result is "{}".
                    int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resId > 0) {
                        //根据资源ID获取响应的尺寸值
                        height = context.getResources().getDimensionPixelSize(resId);
                    }
                    try {
                        json.put("height", height);
                    } catch (JSONException ex) {
                        Log.e(LOG_TAG, ex.getMessage());
                    }
                }
                value = json.toString();
                break;
            }
            case 1005: { // CloseSDKUI
                // Becomes "true" only when the user system reports that it closed its UI.
                // Otherwise the empty string from the channel lookup is returned.
                if (usersystem.closeSDKUI()) value = "true";
                break;
            }
            case 1008: // ScreenInch
                // "%f" always prints six decimals, so 6.1 becomes "6.100000". String.format uses
                // the default locale, so the decimal separator follows it.
                value = String.format("%f", DeviceUtil.getScreenInches(mainActivity));
                break;
            case 1010: // getSdkVersion
                value = usersystem.getSDKVersion();
                break;
            default:
                break;
            }
        }
        return value;
    }

    //////////////////////////传感器////////////////////////////
    @Override
    public void openSensor(int type){
        SensorHelper.getInstance().openSensor(type);
    }

    @Override
    public void closeSensor(int type){
        SensorHelper.getInstance().closeSensor(type);
    }
    ////////////////////////////////////////////////////////

    @Override
    public long getFreeDiskSpace(String path) {
        try {
            // 指定路径所在分区的可用空间（未指定时为数据分区），单位：Bytes
            String target = (path == null || path.isEmpty()) ? Environment.getDataDirectory().getPath() : path;
            StatFs statFs = new StatFs(target);
            return statFs.getAvailableBytes();
        } catch (Throwable t) {
            Log.e(LOG_TAG, t.toString());
            // Any Throwable from StatFs, such as a bad path, returns -1. That keeps failure apart
            // from a genuine 0 bytes free.
            return -1L;
        }
    }

    //////////////////////////////////////////////////////////
    @Override
    public void goToCleanDisk() {
        //启动系统文件浏览器给用户选择文件-> onActivityResult -> Unity
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // Only openable documents are offered. The chosen file is never read; the engine is only
        // told that the picker returned.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");  //任何文件类型
        mainActivity.startActivityForResult(intent, GO_TO_CLEAN_REQUEST_CODE);
    }

    //////////////////////////录音////////////////////////////
    @Override
    public void startPlayRecord(String fileId) {
        // Recording and playback go entirely to the VoiceManager singleton set up in the
        // constructor.
        VoiceManager.getInstance().startPlay(fileId);
    }

    @Override
    public void stopPlayRecord() {
        VoiceManager.getInstance().stopPlay();
    }

    @Override
    public void startRecord(String fileId,boolean needTrans) {
        // needTrans is passed through unchanged; what it triggers is decided inside VoiceManager.
        VoiceManager.getInstance().startRecord(fileId,needTrans);
    }

    @Override
    public void stopRecord() {
        VoiceManager.getInstance().stopRecord();
    }
    ////////////////////////////////////////////////////////

    ////////////////////////通知//////////////////////////////
    @Override
    public void saveNotDisturbTime(String startTime, String endTime) {
        // The start and end strings are passed through unparsed; NoticeUtil stores and interprets
        // them.
        NoticeUtil.getInstance().SaveNotDisturbTime(startTime, endTime);
    }

    @Override
    public void sendNormalNotice(String title, String content, long time, int fireId) {
        Log.e("有收到普通的通知信息吗===", "sendNormalNotice");
        // The scheduled time is also printed to standard output before the notice is handed to
        // NoticeUtil.
        System.out.println(time);

        NoticeUtil.getInstance().SendNormalNotice(title, content, time, fireId);
    }

    @Override
    public void sendActNotice(String timeText, String title, String content, int fireId) {
        // Unlike sendNormalNotice, the time arrives as text and NoticeUtil parses it into a
        // schedule. fireId is the same id clearNotice later takes.
        NoticeUtil.getInstance().ParseStringSetNotice(timeText, title, content, fireId);
    }

    @Override
    public void clearNotice(int fireId) {
        NoticeUtil.getInstance().ClearNotice(fireId);
    }

    //////////////////////////////////////////////////////////
    // 用户系统
    @Override
    public void login() {
        usersystem.login();
    }

    @Override
    public void logout() {
        usersystem.logout();
    }

    @Override
    public void extraAPI(int flags, String json) {
        usersystem.extraAPI(flags, json);
    }

    @Override
    public void purchase(String json) {
        usersystem.purchase(json);
    }

    @Override
    public String getChannel(){
        return usersystem.getChannel();
    }

    //////////////////////////////////////////////////////////

    @Override
    public void quitGame(boolean withHUD) {
        // With withHUD the activity is finished directly, without going through the channel.
        // Otherwise the user system's exitGame handles leaving.
        if(withHUD) {
            mainActivity.finish();
        } else {
            usersystem.exitGame();
        }
    }

    //////////////////////////////External/////////////////////
    @Override
    public boolean isInited(){
        // Readiness is whatever the user system reports after initSDK, which the constructor
        // called.
        return usersystem.isInited();
    }

    @Override
    public String getBuildTime() {
        // A fixed literal, not computed at build or run time, so it changes only when this line is
        // edited.
        return "20200413203621";
    }
    ///////////////////////////////////////////////////////////


    /************************************************************************************
     * 日志：原生
     ***********************************************************************************/
    @Override
    public void logToNative(String msg, int level) {
        // Every message uses the "Unity" tag. Levels 0, 1 and 4 go to the error log and 2 and 3 to
        // the debug log; any other level is dropped without output.
        switch (level) {
        case 0:
        case 1:
            Log.e("Unity", msg);
            break;
        case 2:
        case 3:
            Log.d("Unity", msg);
            break;
        case 4: {
            Log.e("Unity", msg);
            break;
        }
        }
    }
}
