/*
 * Drives the SDK's notice, camera, album and voice calls from a started game and checks their
 * effects through Robolectric shadows. The effects checked are alarms in AlarmManager, posted
 * notifications, intents and permission answers in the driver log, files on disk, and the
 * parameters sent to Unity. The setup and teardown pair moves the default time zone so the local
 * hour is 10 during each test, then restores it. The quiet hours and notice times below are chosen
 * around that hour.
 */
package com.pelvero.jz3d;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;

import com.pelvero.jz3d.permission.PermissionActivity;
import com.pelvero.jz3d.sdk.api.SdkApiBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notices (alarms, AlarmReceiver, quiet hours), camera and album (permission, capture or pick, crop),
 * and voice record and play, through GYMainActivity's sdkApi.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeCameraVoiceTest extends GameTestBase {

    /**
     * Put back after each test, so later tests see the usual clock.
     */
    private TimeZone savedZone;

    /** Puts the local clock at 10:xx today through the time zone, so that the notice times below hold whenever the test runs. */
    @Before
    public void localTimeAtTen() {
        // Only the hour is fixed. Every time used below falls between 12:27 and 16:00, so it stays
        // ahead of any minute in the 10 o'clock hour.
        savedZone = TimeZone.getDefault();
        // This is how many hours local time must be ahead of UTC, and the +24 keeps the value
        // being taken modulo 24 positive. Example: at 15:xx UTC, (10 - 15 + 24) % 24 = 19.
        int offset = (10 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        // Offsets above 12 become the matching negative one, so 19 turns into -5 and the zone is
        // GMT-5. Zones run from GMT-11 to GMT+12, and %+d always writes the sign.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * The shadow lets tests peek at the next scheduled alarm and fire it by hand.
     */
    private ShadowAlarmManager alarms(Activity game) {
        return shadowOf(game.getSystemService(AlarmManager.class));
    }

    /**
     * The result is in the default zone set up above. Milliseconds are left at the current value,
     * so the tests compare alarm times with a 1000 ms tolerance.
     */
    private static long todayAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Writes a solid red JPEG at quality 90, creating the folder first, so the camera and album
     * code get a real image to decode.
     */
    private static void writePicture(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Quiet hours of 0:00 to 8:00 do not cover a notice two hours after 10 o'clock, so an alarm
     * must be set no earlier than now plus two hours. Firing it must post notice 7 on the
     * "default" channel. After a second send, clearNotice must remove both that notice and the new
     * alarm.
     */
    @Test
    public void normalNoticeIsPostedByAlarmReceiverAndCleared() {
        GYMainActivity game = startGame();
        SdkApiBase api = GYBaseActivity.sdkApi;
        NotificationManager notices = game.getSystemService(NotificationManager.class);

        api.saveNotDisturbTime("0:00", "8:00");
        long before = System.currentTimeMillis();
        api.sendNormalNotice("Stamina", "Your stamina is full", 2 * 3600 * 1000L, 7);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(game).peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 2 * 3600 * 1000L);
        alarms(game).fireAlarm(alarm);
        driver.settle();

        Notification notice = shadowOf(notices).getNotification(7);
        assertEquals("Stamina", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("default", notice.getChannelId());
        api.sendNormalNotice("Stamina", "Your stamina is full", 2 * 3600 * 1000L, 7);
        api.clearNotice(7);
        assertNull(shadowOf(notices).getNotification(7));
        assertNull(alarms(game).peekNextScheduledAlarm());
    }

    /**
     * The clock is at 10:xx, so both delays are positive. 13:00 falls inside 12:46 to 13:16 and
     * must schedule nothing, while 12:27 lies outside and must schedule an alarm at that time.
     */
    @Test
    public void normalNoticeSetsAnAlarmOnlyOutsideTheQuietHours() {
        GYMainActivity game = startGame();

        GYBaseActivity.sdkApi.saveNotDisturbTime("12:46", "13:16");
        GYBaseActivity.sdkApi.sendNormalNotice("Stamina", "Your stamina is full", todayAt(13, 0) - System.currentTimeMillis(), 7);
        assertNull(alarms(game).peekNextScheduledAlarm());
        GYBaseActivity.sdkApi.sendNormalNotice("Stamina", "Your stamina is full", todayAt(12, 27) - System.currentTimeMillis(), 7);
        assertEquals(todayAt(12, 27), alarms(game).peekNextScheduledAlarm().getTriggerAtMs(), 1000);
    }

    @Test
    public void activityNoticeFiresThreeMinutesAheadAndChainsTheNextEntryInTheProcessTheAlarmStarts() {
        GYMainActivity game = startGame();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 to 6 for
        // today.
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

        GYBaseActivity.sdkApi.saveNotDisturbTime("14:30", "15:00");
        // Two entries for today, 14:00 and 16:00, are joined by "|". Each alarm is expected three
        // minutes ahead of its entry, so the first fires at 13:57, and the second at 15:57 is
        // clear of the 14:30 to 15:00 quiet hours.
        GYBaseActivity.sdkApi.sendActNotice(weekday + ",14:00|" + weekday + ",16:00", "Boss", "The boss is coming", 9);
        ShadowAlarmManager.ScheduledAlarm first = alarms(game).peekNextScheduledAlarm();
        assertEquals(todayAt(13, 57), first.getTriggerAtMs(), 1000);
        // The process ends before the first alarm fires, so posting the notice and scheduling the
        // next entry must work from the alarm alone.
        driver.endProcess();
        alarms(game).fireAlarm(first);
        driver.settle();

        Notification notice = shadowOf(game.getSystemService(NotificationManager.class)).getNotification(9);
        // The expected title writes the minute without zero padding, as 14:0.
        assertEquals("Boss将在14:0（3分钟后）开启", notice.extras.getString(Notification.EXTRA_TITLE));
        ShadowAlarmManager.ScheduledAlarm second = alarms(game).peekNextScheduledAlarm();
        assertEquals(todayAt(15, 57), second.getTriggerAtMs(), 1000);
        alarms(game).fireAlarm(second);
        driver.settle();
        notice = shadowOf(game.getSystemService(NotificationManager.class)).getNotification(9);
        assertEquals("Boss将在16:0（3分钟后）开启", notice.extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * Camera permission is granted first, so no permission screen appears. The test writes a
     * 200×100 picture at the requested path before returning RESULT_OK. After the crop screen's
     * done button, the same path must hold a 32×32 image and must be sent to Unity.
     */
    @Test
    public void cameraPhotoIsCroppedResizedAndItsPathSentToUnity() throws Exception {
        GYMainActivity game = startGame();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        File photo = new File(game.getExternalFilesDir(null), "photo/head.jpg");

        GYBaseActivity.sdkApi.openCamera(photo.getPath(), 32, 32);
        driver.settle();
        assertTrue(driver.drainLog().contains("[intent] " + MediaStore.ACTION_IMAGE_CAPTURE + " null"));
        writePicture(photo, 200, 100);
        driver.comeBack(Activity.RESULT_OK, null);
        assertEquals("CropImageActivity", driver.top().getClass().getSimpleName());
        driver.tap("btn_done");

        assertEquals(photo.getPath(), lastUnityParam("OnOpenCameraResult"));
        Bitmap result = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(32, result.getWidth());
        assertEquals(32, result.getHeight());
    }

    @Test
    public void albumPictureIsCopiedAfterTheMissingPermissionIsGranted() throws Exception {
        GYMainActivity game = startGame();
        File picked = new File(game.getCacheDir(), "gallery/cat.jpg");
        writePicture(picked, 40, 30);
        // openAlbum is passed 0 and 0 for the size, as they stand.
        File copy = new File(game.getExternalFilesDir(null), "photo/album.jpg");

        GYBaseActivity.sdkApi.openAlbum(copy.getPath(), 0, 0);
        driver.settle();
        // No storage permission was granted, so PermissionActivity must come up asking for
        // READ_EXTERNAL_STORAGE.
        PermissionActivity page = (PermissionActivity) driver.top();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(driver.answerPermissions("allow"));
        driver.pick(picked.getPath());

        assertEquals(copy.getPath(), lastUnityParam("OnOpenAlbumResult"));
        // Only the lengths are compared: the copy at the requested path must be the same size as
        // the picked file.
        assertEquals(picked.length(), copy.length());
    }

    /**
     * After a denial, the dialog's positive button must finish the permission screen without any
     * capture intent and without a camera result for Unity.
     */
    @Test
    public void deniedCameraPermissionShowsTheDeniedDialogAndOpensNoCamera() {
        GYMainActivity game = startGame();

        GYBaseActivity.sdkApi.openCamera(new File(game.getExternalFilesDir(null), "photo/head.jpg").getPath(), 32, 32);
        driver.settle();
        PermissionActivity page = (PermissionActivity) driver.top();
        assertTrue(driver.answerPermissions("deny"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();

        assertTrue(page.isFinishing());
        assertFalse(driver.drainLog().toString().contains(MediaStore.ACTION_IMAGE_CAPTURE));
        assertNull(lastUnityParam("OnOpenCameraResult"));
    }

    /**
     * After answering "never" and tapping through the dialogs that follow, the next openCamera
     * must log the denial without asking again. Its button1 must then open this package's
     * application details settings.
     */
    @Test
    public void aCameraPermissionDeniedForGoodIsDeniedAtOnceNextTimeAndLeadsToTheSettings() {
        GYMainActivity game = startGame();
        String photo = new File(game.getExternalFilesDir(null), "photo/head.jpg").getPath();
        GYBaseActivity.sdkApi.openCamera(photo, 32, 32);
        driver.settle();
        assertTrue(driver.answerPermissions("never"));
        driver.tap("button2");
        driver.tap("button1");

        GYBaseActivity.sdkApi.openCamera(photo, 32, 32);
        driver.settle();
        assertTrue(driver.drainLog().contains("[permission denied] " + Manifest.permission.CAMERA));
        driver.tap("button1");
        assertTrue(driver.drainLog().contains("[intent] android.settings.APPLICATION_DETAILS_SETTINGS package:" + game.getPackageName()));
    }

    /**
     * Records v1, then checks the start, real-start and stop callbacks. The stop result must be 1,
     * with a path ending in /voice/v1.m4a and a positive duration.
     */
    @Test
    public void voiceIsRecordedForItsIdPlayedBackAndDroppedOnDestroy() throws Exception {
        GYMainActivity game = startGame();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SdkApiBase api = GYBaseActivity.sdkApi;

        api.startRecord("v1", false);
        driver.settle();
        api.stopRecord();
        driver.settle();
        JSONObject stop = new JSONObject(lastUnityParam("OnStopRecordCallBack"));
        assertEquals("v1", lastUnityParam("OnStartRecordCallBack"));
        assertEquals("v1", lastUnityParam("OnRealStartRecordCallBack"));
        assertEquals(1, stop.getInt("result"));
        assertTrue(stop.getString("path").endsWith("/voice/v1.m4a"));
        assertTrue(stop.getLong("duration") > 0);

        // Gives the recorded file a media length of 1000 ms with no preparation delay, so playback
        // of v1 can start and finish within one settle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stop.getString("path")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        api.startPlayRecord("v1");
        driver.settle();
        assertEquals("v1", lastUnityParam("OnStartPlayRecordCallBack"));
        assertEquals("v1", lastUnityParam("OnStopPlayRecordCallBack"));

        api.startRecord("v2", false);
        driver.settle();
        // The game is finished while v2 is recording. The stop that follows must not produce a new
        // stop callback, so the last stop result still names v1.
        game.finish();
        driver.settle();
        api.stopRecord();
        driver.settle();
        assertEquals("v2", lastUnityParam("OnRealStartRecordCallBack"));
        assertEquals("v1", new JSONObject(lastUnityParam("OnStopRecordCallBack")).getString("fileId"));
    }
}
