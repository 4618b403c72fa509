/*
 * Signs in through the Facebook SDK's LoginManager and turns the outcome into an Account delivered
 * through ApiCallBack, with code 16 on success and 17 on cancel or error. login lazily creates the
 * callback manager, logs out any current Facebook token, starts a read-permission login for
 * public_profile and registers the result callback. The hosting Activity must forward
 * onActivityResult here so the callback manager can dispatch the outcome to that callback.
 */
package com.velvonex.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.utils.Log;

import java.util.Arrays;

public class FacebookLogin implements ILogin {

    private CallbackManager mCallbackManager;
    private LoginManager mLoginManager;
    private AccessToken mAccessToken;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Works only after login has run initFacebook, because the callback manager is created
        // there.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void login(Context context, Model model, final ApiCallBack<LoginResult> callback) {
        Log.d("facebook_login:5.0.0");
        initFacebook();

        // An existing token is logged out first so each login starts a fresh Facebook session.
        if (mAccessToken != null) {
            mLoginManager.logOut();
        }
        mLoginManager.setDefaultAudience(DefaultAudience.FRIENDS);
        mLoginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        // The Context must be an Activity; the result comes back later through onActivityResult,
        // after the callback below is registered.
        mLoginManager.logInWithReadPermissions((Activity) context, Arrays.asList("public_profile"));
        mLoginManager.registerCallback(mCallbackManager,
                new FacebookCallback<com.facebook.login.LoginResult>() {
                    @Override
                    public void onSuccess(com.facebook.login.LoginResult loginResult) {
                        Log.d("facebook login success");
                        Account account = new Account();
                        account.setNickName(Profile.getCurrentProfile() == null ? loginResult.getAccessToken().getUserId() : Profile.getCurrentProfile().getName());
                        account.setUserName(Profile.getCurrentProfile() == null ? loginResult.getAccessToken().getUserId() : Profile.getCurrentProfile().getName());
                        account.setOpenId(loginResult.getAccessToken().getUserId());
                        // The Facebook access token string is carried in the account's temp token
                        // alongside the user id as open id.
                        account.setTempToken(loginResult.getAccessToken().getToken());
                        callback.onFinished(16, new LoginResult(account, ""));
                    }

                    @Override
                    public void onCancel() {
                        Log.d("facebook login cancel");
                        // Cancel and error both report 17 with an empty Account; only the message
                        // text tells them apart.
                        callback.onFinished(17,
                                new LoginResult(new Account(), "facebook login cancel"));
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.e("facebook login error, the reason is " + e.getMessage());
                        callback.onFinished(17,
                                new LoginResult(new Account(), e.getMessage()));
                    }
                });
    }

    @Override
    public void signOut(Context context) {
        // Uses the LoginManager singleton directly, so it works even if login never ran.
        LoginManager.getInstance().logOut();
    }

    private void initFacebook() {
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
        if (mLoginManager == null) {
            mLoginManager = LoginManager.getInstance();
        }
        // The token is reread on every call, so the check in login reflects the SDK's current
        // session.
        mAccessToken = AccessToken.getCurrentAccessToken();
    }
}
