/*
 * Declares the contract a game uses to drive the SDK: startup, Facebook and Google sign-in with a
 * follow-up check against the SDK's own server, activation, server and role reporting, payment,
 * the floating view and gift bag, language, exit, event reporting and teardown. Nearly every
 * method returns void, so results that matter reach the game through the listener passed in. The
 * documented order runs: initData from the Application, activation before account verification,
 * server info before showing the floating ball, and role info before any payment.
 */
package com.common.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.common.lib.eightdroughtentity.CosumerData;
import com.common.lib.eightdroughtentity.EightdRoughtRoleInfo;
import com.common.lib.eightdroughtentity.EightdRoughtServiceInfo;
import com.common.lib.eightdroughtlistener.ActiveListener;
import com.common.lib.eightdroughtlistener.AppLoginListener;
import com.common.lib.eightdroughtlistener.FaceBookLoginListener;
import com.common.lib.eightdroughtlistener.FloatAccountChangeListner;
import com.common.lib.eightdroughtlistener.LogoutListener;
import com.common.lib.eightdroughtlistener.PayListener;
import com.common.lib.eightdroughtlistener.ServiceLoginListener;
import com.common.lib.eightdroughtlistener.SubmitRoleinfoListener;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Only signatures live here; the behavior comes from whichever class implements it, so the
 * ordering rules in these docs are a convention the caller must keep rather than something this
 * type can enforce.
 */
public interface BaseApi {

    /**
     * 初始化，在游戏Application
     */
    void initData(Context context);

    /**
     * facebook登录
     *
     * @param activity
     */

    void facebookLogin(Activity activity, FaceBookLoginListener listener);

    /**
     * facebook登出
     */
    void facebookLogout();

    /**
     * fb登录成功进SDK后调用方法，进行自己服务器验证
     *
     * @param appLoginListener
     * @param channelId
     * @param password
     */
    void fbTokenSign(AppLoginListener appLoginListener, String channelId, String password);

    /**
     * 谷歌登出
     */
    void googleLogout();


    /**
     * 初始化google登录
     */
    void initGoogleLogin(Context context);

    /**
     * google登录
     */
    void googleLogin(Activity activity);

    /**
     * google 登录后，需要在游戏中调用
     *
     * @param googleSignInAccount
     */
    void firebaseAuthWithGoogle(GoogleSignInAccount googleSignInAccount, AppLoginListener appLoginListener, String channelId, String password);

    /**
     * google 登录后进行服务器验证
     */
    void tokenSign(GoogleSignInAccount googleSignInAccount, AppLoginListener appLoginListener, String channelId, String password);

    /**
     * 账号切换回调，游戏需要重写这个方法获取切换的账号
     * 如果仅需登录请调用 eightdroughtcheckIsLogin
     *
     * @param listener
     */
    void eightdroughtsetOnFloatAccountChangeListener(FloatAccountChangeListner listener);

    /**
     * 检测是否已经登录，在进行游戏服务器验证后调用，当服务器验证成功后回调AppLoginListener  loginSuccess 方法
     */
    void eightdroughtcheckIsLogin(Context context, AppLoginListener appLoginListener);

    /**
     * 谷歌支付初始化
     */
    void initGooglePay(Context context);

    /**
     * 注册或者激活微端用户，在账号验证之前调用
     */

    void eightdroughtactive(String activeCode, ActiveListener activeListener);

    /**
     * Overload of activation that takes an Activity in place of an activation code; the outcome
     * still arrives through the ActiveListener, as in the code-taking form.
     */
    void eightdroughtactive(ActiveListener activeListener, Activity activity);

    /**
     * 在显示悬浮球之前调用
     */
    void eightdroughtSeriveInfo(Context context, EightdRoughtServiceInfo serviceInfo, ServiceLoginListener serviceLoginListener);


    /**
     * 在调用支付前提交角色登录信息 包括但不限于 ：服务器ID 角色ID 角色名
     */

    void eightdroughtsubmitRoleInfo(Context context, EightdRoughtRoleInfo eightdRoughtRoleInfo, SubmitRoleinfoListener submitRoleinfoListener);

    /**
     * 切换游戏语言
     *
     * @param languageName 语言对应的标识
     */
    void languageSwitch(Context context, String languageName);


    /**
     * Its outcome is delivered to the LogoutListener rather than returned; unlike most methods
     * here it takes neither a Context nor an Activity.
     */
    void logout(LogoutListener logoutListener);

    /**
     * 显示福袋，调用时机：在确定显示福袋时，调用福袋显示接口
     *
     * @param activity   调用接口的activity
     */
    void eightdroughtshowGigtBag(Activity activity);

    /**
     * 隐藏福袋，调用时机：在确定隐藏福袋时，调用福袋隐藏接口
     */

    void eightdroughthideGigtBag(Activity activity);


    /**
     * Shows the floating view from a plain Context, not an Activity as the gift-bag methods take;
     * per the server-info doc above, eightdroughtSeriveInfo should already have been called.
     */
    void eightdroughtshowFloatView(Context context);

    /**
     * Counterpart of the show call above, taking the same kind of Context.
     */
    void eightdroughthideFloatView(Context context);

    /**
     *
     * 支付方法  调用前先提交角色信息,
     *
     * @param activity     调起支付的activity
     * @param tuidangCode  推单号
     * @param consumeData  支付商品相关数据
     * @param payListener   支付回调监听，返回支付金额回调
     */
    void eightdroughtsdkPay(Activity activity, String tuidangCode, CosumerData consumeData, PayListener payListener);

    /**
     * web支付方法
     *
     * @param consumeData 支付商品数据
     * @param activity    调起支付的activity
     */
    void webPay(Activity activity, CosumerData consumeData);


    /**
     * 游戏退出
     *
     * @param activity
     */
    void eightdroughtexit(Activity activity);

    /**
     * 上报adjust事件
     *
     * @param eventName
     */
    void adjustSubimt(String eventName);


    /**
     * facebook登录结果回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onFacebookResult(int requestCode, int resultCode, Intent data);


    /***
     *  销毁SDK
     */
    void destroySDK();
}
