/*
 * Opens a system chooser for sending a message through ACTION_SEND, with the subject and text
 * already filled in.
 */
package com.velvonex.sdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class EmailUtils {

    /**
     * 打开邮件应用写反馈邮件 : subject 为主题 , body 为正文 (channelCode 不为空时接在正文后面) , contentType 为 MIME 类型 (为空时 message/rfc822)
     */
    public static void sendFeedbackEmail(Context context, String subject, String body, String contentType, String channelCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(TextUtils.isEmpty(contentType) ? "message/rfc822" : contentType);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // channelCode goes on its own line after the body: body "Hi" and code "c7" give "Hi\nc7".
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(channelCode) ? body : body + "\n" + channelCode);
        Intent chooser = Intent.createChooser(intent, subject);
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Log.e("sendFeedbackEmail no email app " + e.getMessage());
        }
    }
}
