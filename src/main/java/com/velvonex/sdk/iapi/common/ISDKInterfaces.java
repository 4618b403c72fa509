/*
 * Declares the SDK's top-level entry points: test-environment switch, initialisation, login and
 * logout, payments and store queries, social sharing and invites, achievements, permissions, event
 * tracking and forwarding of Android lifecycle and result events. Asynchronous outcomes come back
 * through ApiCallBack instances typed by a result class such as InitResult, LoginResult,
 * PayResult, ExitResult, FacebookResult or TwitterResult. The onCreate, onStart, onResume,
 * onPause, onStop and onDestroy methods, together with onActivityResult and
 * onRequestPermissionsResult, share the names and parameters of Android Activity callbacks so the
 * host activity can relay each one here.
 */
package com.velvonex.sdk.iapi.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.sdk.adpater.VelvonexFcmAdapter;
import com.velvonex.sdk.bean.MidasInfo;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.iapi.account.IAccountActionCallback;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.ExitResult;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.callback.InitResult;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.callback.TwitterResult;
import com.velvonex.sdk.permission.api.Action;
import com.velvonex.sdk.permission.entity.PermissionParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface ISDKInterfaces {

    /**
     * Pairs with isTestEnv, which reads back the flag set here.
     */
    void setTestEnv(boolean isTest);

    boolean isTestEnv();

    String getPaySign();

    /**
     * Initialisation outcome is reported as an InitResult through the callback rather than
     * returned.
     */
    void init(Context context, ApiCallBack<InitResult> callback);

    void initPay(Activity activity, MidasInfo midasInfo, ApiCallBack<String> callback);

    void login(ApiCallBack<LoginResult> callback);

    void yinJilogin(ApiCallBack<LoginResult> callback);

    void showFeedback(String channel);

    void logout(ApiCallBack<LoginResult> callback);

    void pay(PayInfo payInfo, ApiCallBack<PayResult> callback);

    void queryPreRecord(ApiCallBack<PayResult> callback);

    void exit(ApiCallBack<ExitResult> callback);

    void showGoogleComment(Activity mActivity, ApiCallBack<String> apiCallBack);

    void setRoleInfo(RoleInfo roleInfo);

    void onResume();

    String getAppId();

    String getChannelId();

    void getMarketInfo(MidasInfo midasInfo, ApiCallBack<String> apiCallBack);

    void getInvitableFriends(ApiCallBack<FacebookResult> apiCallBack);

    void inviteFriend(String title, String message, ApiCallBack<FacebookResult> apiCallBack);

    /**
     * Overload of inviteFriend that also takes an explicit ArrayList of friend strings.
     */
    void inviteFriend(String title, String message, ArrayList<String> friends, ApiCallBack<FacebookResult> apiCallBack);

    /**
     * Deprecated four-field share; the overload taking only a message and a callback is declared
     * two methods below.
     */
    @Deprecated
    void facebookShare(String title, String description, String link, String imageLink, ApiCallBack<FacebookResult> apiCallBack);

    void kaKaoShare(Context ctx, String message, ApiCallBack<String> apiCallBack);
    
    void facebookShare(String message, ApiCallBack<FacebookResult> apiCallBack);

    void setFcmNotification(Intent intent);

    void sendFeedbackEmail(Context ctx, String emailType, String acountType, String accountId, String commentLink);

    void gotoFloatView(Context context, boolean visibleFloat);

    void gotoCustomer(RoleInfo roleInfo);

    Context getContext();

    void runOnMainThread(Runnable runnable);

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onPause();

    /**
     * Unlike most calls here, the result arrives as a raw JSONObject instead of a typed result
     * class.
     */
    void secondVerification(String accountId, String userType, ApiCallBack<JSONObject> callback);

    /**
     * Pairs with getIAccountActionCallback, which exposes the account action callback to other
     * code.
     */
    void setAccountActionCallback(IAccountActionCallback callback);

    IAccountActionCallback getIAccountActionCallback();

    /**
     * Returns void and takes no callback, so nothing it obtains reaches the caller through this
     * signature.
     */
    void getIPAddress();

    /**
     * Takes a list of product ids and delivers a Map from String to JSONObject through the
     * callback.
     */
    void getSkuDetails(List<String> productIds, ApiCallBack<Map<String, JSONObject>> callback);

    void setNecessaryPhonePermission(boolean isNecessary);

    void uploadUserData(Bundle bundle);

    void showAchievements();

    void unlockAchievement(String achievementId);

    void increment(String achievementId, int numSteps);

    void trackEvent(String custom);

    int getUserType();

    void onStart();

    void onStop();

    void onCreate(Bundle bundle);

    void useProtocol(Context context);

    /**
     * imageLink is typed Object, so any value is accepted here; the shorter overload below takes
     * only an Activity and a callback.
     */
    void twitterShare(Activity activity, String text, String link, String hastags, Object imageLink, ApiCallBack<TwitterResult> apiCallBack);

    VelvonexFcmAdapter getVelvonexFcmAdapter();

    /**
     * Takes permission descriptions as a list of PermissionParam and an Action from the SDK's
     * permission package.
     */
    void requestPermission(Activity context, List<PermissionParam> list, Action action);

    void onLoginRsp(User user);

    /**
     * Same parameters as Android's Activity permission-result callback, so the host can forward it
     * unchanged.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void twitterShare(Activity activity, ApiCallBack<TwitterResult> apiCallBack);

    void openNaverBBS();
}
