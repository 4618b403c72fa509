/*
 * Robolectric tests that start the game through startGame() and reach its device calls through the
 * static GYBaseActivity.sdkApi. Each test sets up or feeds the phone's state (storage stats,
 * battery, network, rotation, sensors, dialogs, alarms) through the shared driver. It then settles
 * the main looper so posted work has run, and checks both the API's getters and the Unity messages
 * the calls produced. Setup that the game reads at start, such as storage stats, is registered
 * before startGame().
 */
package com.pelvero.jz3d;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Surface;

import com.jalvero.android.AndroidHelper;
import com.pelvero.jz3d.sdk.api.SdkApiBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game shell's device calls from Unity, through GYMainActivity's sdkApi: device info, battery,
 * network and screen, clipboard and links, sensors, assets, and the launch dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends GameTestBase {

    @Test
    public void deviceInfoComesFromThePackageAndTheSystem() {
        // ShadowStatFs.registerStats takes total, free and available blocks. The expected free
        // space below is the 10 available blocks times 4096 bytes, or 40960, so the 20 free blocks
        // must not be what the API reports.
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        startGame();
        SdkApiBase api = GYBaseActivity.sdkApi;

        assertEquals("com.pelvero.jz3d", api.getPackageName());
        assertEquals("233", api.getVersionCode());
        assertEquals("2.3.3", api.getVersionName());
        // The OBB name is built as main.<versionCode>.<package>.obb, using the 233 and package
        // name checked just above.
        assertTrue(api.getObbPath("").endsWith("/main.233.com.pelvero.jz3d.obb"));
        assertEquals(Build.VERSION.SDK_INT + "#" + Build.VERSION.RELEASE, api.getOSVersion());
        // Extra key 1002 joins manufacturer and model with "#", as the OS version joins SDK_INT
        // and RELEASE; key 1004 returns JSON holding a "height" field.
        assertEquals(Build.MANUFACTURER + "#" + Build.MODEL, api.getExtraKey(1002));
        assertTrue(api.getExtraKey(1004).contains("\"height\""));
        // Two calls must give the same UID, so it is stable within a run rather than freshly
        // generated.
        assertEquals(api.getDeviceUID(), api.getDeviceUID());
        assertFalse(api.getDeviceId().isEmpty());
        // With no phone identity available here, the IMEI comes back empty rather than null.
        assertEquals("", api.getDeviceIMEI());
        assertEquals(1, api.getSIMOperator());
        assertEquals(10L * 4096, api.getFreeDiskSpace(""));
        assertEquals("cn", api.getDefaultLanguage());
        assertEquals("20200413203621", api.getBuildTime());
        assertFalse(api.isInited());
    }

    @Test
    public void batteryNetworkAndRotationBroadcastsReachUnity() {
        startGame();
        SdkApiBase api = GYBaseActivity.sdkApi;

        // All four changes are queued before a single settle, so each broadcast must reach Unity
        // even when several arrive together. A level of 57 becomes 0.57 and the charging status
        // becomes state 2.
        driver.battery(57, BatteryManager.BATTERY_STATUS_CHARGING);
        driver.network(ConnectivityManager.TYPE_WIFI);
        driver.rotate(Surface.ROTATION_90);
        api.setScreenBrightness(0.5f);
        driver.settle();

        assertEquals("0.57", lastUnityParam("OnBatteryLevelChanged"));
        assertEquals("2", lastUnityParam("OnBatteryStateChanged"));
        assertEquals(0.57f, api.getBatteryLevel(), 0.001f);
        assertEquals(2, api.getBatteryState());
        assertEquals("2", lastUnityParam("OnNetworkChanged"));
        assertEquals(2, api.getNetworkStatus());
        // Wi-Fi reports network type 1 and status 2, and ROTATION_90 reaches Unity and
        // getScreenOri as 3.
        assertEquals(1, api.getNetworkType());
        assertEquals("3", lastUnityParam("OnScreenRotated"));
        assertEquals(3, api.getScreenOri());
        assertEquals(0.5f, api.getScreenBrightness(), 0.001f);
    }

    @Test
    public void mobileNetworkTypeIsReadWithoutPhonePermission() {
        Context app = RuntimeEnvironment.getApplication();
        startGame();
        // The network is replaced after startup, so getNetworkType must read it at call time. The
        // active network is mobile with subtype 13 (LTE), Wi-Fi has no info, and the phone-state
        // permission is denied. The result 6 shows the type still resolves without that
        // permission.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(lte);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);

        assertEquals(6, GYBaseActivity.sdkApi.getNetworkType());
    }

    @Test
    public void clipboardGivesBackTheCopyAndLinksLeaveTheApp() {
        GYMainActivity game = startGame();
        SdkApiBase api = GYBaseActivity.sdkApi;

        // goToCleanDisk opens a document picker. OnCleanDiskCallback is not sent until that
        // activity result comes back, and a cancelled result is enough to trigger it.
        api.copyToClipboard("gift-1234");
        api.openURL("https://example.com/news");
        api.goToCleanDisk();
        driver.settle();

        assertEquals("gift-1234", api.getClipboardString());
        // drainLog records each started intent as its action followed by its data.
        assertTrue(driver.drainLog().contains("[intent] android.intent.action.VIEW https://example.com/news"));
        assertFalse(unityMethods().contains("OnCleanDiskCallback"));
        shadowOf(game).receiveResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), Activity.RESULT_CANCELED, null);
        assertTrue(unityMethods().contains("OnCleanDiskCallback"));
    }

    @Test
    public void openSensorsSendReadingsUntilClosed() {
        startGame();
        SdkApiBase api = GYBaseActivity.sdkApi;

        // Ids 1 and 2 open the gyroscope and the accelerometer, as the callbacks below show.
        // Readings are sent as comma-joined floats.
        api.openSensor(1);
        api.openSensor(2);
        driver.sensor(Sensor.TYPE_GYROSCOPE, 0.5f, -1.0f, 2.0f);
        driver.sensor(Sensor.TYPE_ACCELEROMETER, 0.0f, 9.8f, 0.1f);
        api.closeSensor(1);
        api.closeSensor(2);
        // This gyroscope reading comes after closeSensor, so a count of 1 proves closing stops
        // delivery.
        driver.sensor(Sensor.TYPE_GYROSCOPE, 3.0f, 3.0f, 3.0f);

        assertEquals("0.5,-1.0,2.0", lastUnityParam("OnGyroscopeCallBack"));
        assertEquals("0.0,9.8,0.1", lastUnityParam("OnAccelerometerCallBack"));
        assertEquals(1, Collections.frequency(unityMethods(), "OnGyroscopeCallBack"));
    }

    @Test
    public void assetTheAppShipsIsReadThroughTheUnityActivity() {
        startGame();

        assertTrue(AndroidHelper.isAssetExists("eightdrought_config.properties"));
        assertTrue(AndroidHelper.getAssetString("eightdrought_config.properties").contains("platform=google"));
    }

    @Test
    public void missingAssetIsReportedMissing() {
        startGame();

        // A missing asset does not throw: existence is false, the bytes are null and the string is
        // empty.
        assertFalse(AndroidHelper.isAssetExists("no_such_file.txt"));
        assertNull(AndroidHelper.getAssetBytes("no_such_file.txt"));
        assertEquals("", AndroidHelper.getAssetString("no_such_file.txt"));
    }

    @Test
    public void launchErrorButtonAsksForQuickFixAndLaunchFailButtonQuits() {
        GYMainActivity game = startGame();

        // Each settle lets the dialog show before getLatestAlertDialog reads it. Without it the
        // second click could land on the first dialog.
        GYBaseActivity.sdkApi.onLaunchError();
        driver.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GYBaseActivity.sdkApi.onLaunchFail();
        driver.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();

        assertTrue(unityMethods().contains("QuickFixClient"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void restartErrorButtonRelaunchesTheAppThroughAnAlarm() {
        GYMainActivity game = startGame();
        GYBaseActivity.sdkApi.onRestartError();
        driver.settle();

        // catchExits turns System.exit into a SecurityException whose message is "exit <status>".
        // The previous manager is restored in finally even if the click throws something else.
        SecurityManager before = driver.catchExits();
        String exit = null;
        // The time is taken before the click, so a trigger of at least clicked + 500 proves a
        // delay of at least 500 ms.
        long clicked = System.currentTimeMillis();
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The exit may happen in work posted by the click, so the main looper is idled inside
            // the try.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(before);
        }

        assertEquals("exit 0", exit);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(game.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(SplashActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(alarm.getTriggerAtMs() >= clicked + 500);

        // the process has ended: the alarm starts the game in a new one
        assertTrue(driver.endProcessIfExited());
        // Time is moved 200 ms past the trigger: a trigger at clicked + 600 gives 800 ms.
        driver.pass(Duration.ofMillis(alarm.getTriggerAtMs() - clicked + 200));
        driver.settle();
        assertTrue(driver.top() instanceof GYMainActivity);
        assertNotSame(game, driver.top());
    }

    @Test
    public void theBackKeyOnTheGameGoesToUnitysPlayerAndTheGameStays() {
        GYMainActivity game = startGame();

        // Back is handled by Unity's player, which logs "key back up", and it does not finish the
        // activity.
        driver.back();

        assertFalse(game.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream().anyMatch(item -> item.msg.equals("key back up")));
    }

    @Test
    public void splashFadesOutWhenTheGameHasLaunchedAndComesBackOnRestart() {
        GYMainActivity game = startGame();

        // onGameLaunched removes the splash and nulls mSplashView; restartGame adds a splash again
        // under mUnityPlayer.
        GYBaseActivity.sdkApi.onGameLaunched();
        driver.settle();
        assertNull(game.mSplashView);
        GYBaseActivity.sdkApi.restartGame();
        driver.settle();
        assertTrue(game.mSplashView != null && game.mSplashView.getParent() == game.mUnityPlayer);
    }
}
