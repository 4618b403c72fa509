/*
 * The market: URI is tried first. Only an ActivityNotFoundException from it leads to the https
 * listing, and only a second such exception reports failure.
 */
package com.velvonex.sdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.velvonex.sdk.iapi.callback.ApiCallBack;

public class ReviewUtil {

    /**
     * 打开 Google Play 上本应用的页面让玩家评分 ; 没有 Play 商店时用浏览器打开。
     * 回调 0 + 包名 (已打开) , 1 + 错误信息 (都打不开)
     */
    public static void showGoogleComment(Activity activity, ApiCallBack<String> apiCallBack) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            // The callback fires as soon as startActivity returns, so 0 means the page was
            // launched, not that a rating was left.
            apiCallBack.onFinished(0, packageName);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                apiCallBack.onFinished(0, packageName);
            } catch (ActivityNotFoundException e1) {
                Log.e("showGoogleComment " + e1.getMessage());
                apiCallBack.onFinished(1, e1.getMessage());
            }
        }
    }
}
