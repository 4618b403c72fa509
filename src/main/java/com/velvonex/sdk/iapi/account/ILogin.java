package com.velvonex.sdk.iapi.account;

import android.content.Context;
import android.content.Intent;

import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;

/**
 * One login platform, named with its type number in loginCls.properties.
 */
public interface ILogin {

    void login(Context context, Model model, ApiCallBack<LoginResult> callback);

    void signOut(Context context);

    void onActivityResult(int requestCode, int resultCode, Intent data);

}
