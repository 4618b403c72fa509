package com.common.lib.eightdroughtutils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class BrowserUtil {

    /**
     * Opens the URL in a browser the user picks; nothing happens when the URL is empty or no app
     * can handle it.
     */
    public static void openUrl(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        // 动作：查看
        intent.setAction(Intent.ACTION_VIEW);
        // 设置操作网址
        intent.setData(Uri.parse(url));
        // 判断是否可以打开该URL
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            // 如果可以，就调用系统方法打开URL
            activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        }
    }
}
