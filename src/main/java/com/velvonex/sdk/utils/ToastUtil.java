/*
 * Shows toasts through one shared Toast and posts a simple system notification. The Toast is built
 * from the application context on first use and then reused. Later calls change its text and
 * duration and show it again, so a new message replaces the visible one rather than queueing
 * behind it.
 */
package com.velvonex.sdk.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.velvonex.sdk.core.R;

public class ToastUtil {
    /**
     * Shared by all four show methods; whichever ran last decides the text and duration.
     */
    private static Toast mToast;

    public static void showLongToast(Context context, int strId) {
        if (mToast == null) {
            // Using the application context keeps the cached Toast from holding an Activity.
            mToast = Toast.makeText(context.getApplicationContext(), strId, Toast.LENGTH_LONG);
        } else {
            mToast.setText(strId);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }
    public static void showShortToast(Context context, int strId) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), strId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(strId);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public static void showLongToast(Context context, String content) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_LONG);
        } else {
            mToast.setText(content);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }

    public static void showShortToast(Context context, String content) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(content);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public static void showNotification(Context context , String channelId , String title , String content){
        try{
            Intent intent = new Intent();
            String channelName = context.getString(R.string.velvonex_never_ask_title);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The Intent names no target. FLAG_ONE_SHOT lets the PendingIntent be sent once, and
            // FLAG_IMMUTABLE is added only on API 23 and later, where it exists.
            PendingIntent pendingIntent = PendingIntent.getActivity(context , 0 , intent, PendingIntent.FLAG_ONE_SHOT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context , channelId)
                    .setSmallIcon(R.drawable.common_full_open_on_phone)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // On Android O and later a channel must exist before notify, so it is created first
            // under channelId, named from a string resource. Recreating an existing channel does
            // not add a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        channelName,
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            // The fixed id 0 means each call replaces this app's previous notification with that
            // id.
            notificationManager.notify(0, builder.build());
        }catch (Exception e){
            // Any failure while building or posting is printed rather than thrown to the caller.
            e.printStackTrace();
        }
    }
}
