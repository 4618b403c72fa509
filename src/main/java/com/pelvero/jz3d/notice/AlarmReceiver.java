/*
 * Turns a scheduled alarm broadcast into a notification and, when the broadcast lists further
 * entries, sets up the next alarm. NoticeUtil fills the title, content, noticeCode and nextInfo
 * extras. noticeCode is both the notification id and the tap intent's request code. nextInfo goes
 * back to NoticeUtil.ParseStringSetNotice, so a list of weekly times is worked through one alarm
 * at a time.
 */
package com.pelvero.jz3d.notice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelvero.jz3d.utils.LogUtil;

public class AlarmReceiver extends BroadcastReceiver {

    public static String noticeGroup = "com.pelvero.jz3d";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.LOGD("有收到广播吗 action:"+intent.getAction());
        LogUtil.LOGD("有收到广播吗 时间:"+System.currentTimeMillis());
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.LOGE("Bleach: onReceive failed, reason: get appInfo failed.");
        }
        // Defaults to 0 when absent; notify() below uses it as the id, so a later alarm with the
        // same code replaces the shown notification and ClearNotice can remove it by code.
        int noticeCode = intent.getIntExtra("noticeCode", 0);
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        LogUtil.LOGD("收到的数据:"+noticeCode+" "+title+" "+content);

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, noticeCode, launchIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a registered channel; creating one whose id already
        // exists leaves it in place, so repeating this on every alarm keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("default", "jz3d", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "default");
        // appInfo stays null if the lookup above failed, and the icon is then left unset.
        if (appInfo != null) {
            notification.setSmallIcon(appInfo.icon);
        }
        notification.setAutoCancel(true);
        notification.setContentTitle(title);
        notification.setContentText( content);
        notification.setContentIntent(pendingIntent);
        notification.setGroup(noticeGroup);
        notificationManager.notify(noticeCode, notification.build());

        // 判断是否有 下一次的消息需要判断
        String nextInfo = intent.getStringExtra("nextInfo");
        LogUtil.LOGD("下一次的数据:"+nextInfo);
        // The receiver's context ends with onReceive, so NoticeUtil gets the application context
        // before scheduling the next entry; the title still carries its time suffix, which
        // ParseStringSetNotice strips.
        if(!nextInfo.isEmpty()){
            NoticeUtil.getInstance().init(context.getApplicationContext());
            NoticeUtil.getInstance().ParseStringSetNotice(nextInfo, title, content, noticeCode);
        }
    }
}
