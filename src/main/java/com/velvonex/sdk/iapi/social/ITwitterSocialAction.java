/*
 * Action that shares to Twitter, either without content arguments or with a given link, text,
 * hashtag and image object. Either way the callback receives a TwitterResult.
 */
package com.velvonex.sdk.iapi.social;

import android.app.Activity;

import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.TwitterResult;

public interface ITwitterSocialAction extends IAction {

    void shareTwitter(Activity activity, ApiCallBack<TwitterResult> callback);

    void shareTwitter(Activity activity, String url, String text, String hashtag, Object imageDrawable, ApiCallBack<TwitterResult> callback);

}
