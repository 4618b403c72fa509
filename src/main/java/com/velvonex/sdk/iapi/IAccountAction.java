/*
 * Declares the account operations that extend the common set. Registering, requesting a
 * verification code, changing a password and resetting a forgotten one each take a Model and
 * answer through an ApiCallBack carrying a LoginResult. Switching account takes only a Context and
 * gives no callback.
 */
package com.velvonex.sdk.iapi;

import android.content.Context;

import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.account.ICommonAccountAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;

public interface IAccountAction extends ICommonAccountAction {

    void register(Context context, Model model, ApiCallBack<LoginResult> callback);

    void requestVerificationCode(Context context, Model model, ApiCallBack<LoginResult> callback);

    void changePassword(Context context, Model model, ApiCallBack<LoginResult> callback);

    void forgetPassword(Context context, Model model, ApiCallBack<LoginResult> callback);

    void switchAccount(Context context);

}
