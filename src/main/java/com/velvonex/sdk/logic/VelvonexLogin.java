package com.velvonex.sdk.logic;

import android.content.Context;
import android.content.Intent;

import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.utils.Log;

/**
 * Login type 1 of loginCls.properties: the SDK's own accounts, by email (user_type 0, "email") or
 * as tourist (user_type 1, "tourist"), checked by the Velvonex server (authorize/). The callback
 * gets 0 with the saved account, or 1 with the reason.
 */
public class VelvonexLogin implements ILogin {

    @Override
    public void login(Context context, Model model, ApiCallBack<LoginResult> callback) {
        Log.d("velvonex_login, user_type = " + model.getUser().getUser_type());
        VelvonexHttpHelper.login(context, model, callback);
    }

    /**
     * These accounts have no outside session to end; the SDK forgets the current account and user.
     */
    @Override
    public void signOut(Context context) {
        AccountManager.newInstance().setAccount(null);
        AccountManager.newInstance().setUser(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login is a server request and starts no activity, so there is no result to handle.
    }
}
