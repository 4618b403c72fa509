/*
 * Declares the account operations an IAction component offers: login screens, third-party and
 * guest login, email and account binding, role and user hand-off, logout, sign-out, a score dialog
 * and a protocol prompt. Every method that takes a callback receives an ApiCallBack of
 * LoginResult.
 */
package com.velvonex.sdk.iapi.account;

import android.content.Context;

import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;

public interface ICommonAccountAction extends IAction {

    void invokeLoginUI(Context context, ApiCallBack<LoginResult> callback);

    void invokeJapanLoginUI(Context context, ApiCallBack<LoginResult> callback);

    void otherPlatformLogin(Context context, Model model, ApiCallBack<LoginResult> callback);

    void guestLogin(Context context, Model model, ApiCallBack<LoginResult> callback);

    void bindEmail(Context context, Model model, ApiCallBack<LoginResult> callback);

    void bindAccount(Context context, Model model, ApiCallBack<LoginResult> callback);

    void setRoleInfo(RoleInfo roleInfo);

    void onLoginRsp(User user);

    void logout(Context context, ApiCallBack<LoginResult> callback);

    int getUserType(Context context);

    void signOut(Context context, int action);

    void showUserScoreDialog(String appName);

    /**
     * Unlike the other login entry points, this one takes an int platform code as well as the
     * request Model and also returns an ILogin.
     */
    ILogin login(Context context, Model model, int platform, ApiCallBack<LoginResult> callback);

    void useProtocol(Context context);
}
