/*
 * Implements the game-facing SDK API. initData reads an assets properties file and fills the
 * DataStore singleton, which most other methods then read for base URL, login state and pay data.
 * Login goes through a protocol screen, a server check of the saved token, or Google and Facebook
 * sign-in, whose tokens all go through thirdLogin; saveLogin persists a valid reply. initGooglePay
 * must run before eightdroughtsdkPay. Each purchase is kept as an order, verified by the server in
 * checkNewGoogleOrder, then consumed and removed in consumePre. Role, server and gift requests
 * post the saved token with the common params.
 */
package com.common.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.common.lib.billing.GooglePayManager;
import com.common.lib.billing.OrderInfo;
import com.common.lib.billing.OrderManager;
import com.common.lib.eightdroughtentity.CosumerData;
import com.common.lib.eightdroughtentity.DeviceInfo;
import com.common.lib.eightdroughtentity.EightdRoughtGameParams;
import com.common.lib.eightdroughtentity.EightdRoughtRoleInfo;
import com.common.lib.eightdroughtentity.EightdRoughtServiceInfo;
import com.common.lib.eightdroughtentity.UserInfo;
import com.common.lib.eightdroughtlistener.ActiveListener;
import com.common.lib.eightdroughtlistener.AppLoginListener;
import com.common.lib.eightdroughtlistener.FaceBookLoginListener;
import com.common.lib.eightdroughtlistener.FloatAccountChangeListner;
import com.common.lib.eightdroughtlistener.LogoutListener;
import com.common.lib.eightdroughtlistener.PayListener;
import com.common.lib.eightdroughtlistener.ServiceLoginListener;
import com.common.lib.eightdroughtlistener.SubmitRoleinfoListener;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtsdk.Constant;
import com.common.lib.eightdroughtsdk.EightdRoughtAuthorizedLoginActivity;
import com.common.lib.eightdroughtsdk.EightdRoughtSDKOtherLoginActivity;
import com.common.lib.eightdroughtsdk.EightdRoughtSDKProtocolActivity;
import com.common.lib.eightdroughtutils.DeviceUtils;
import com.common.lib.eightdroughtutils.FastJson;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtutils.WebUrlBuilder;
import com.common.lib.eightdroughtwidget.FloatWindowManager;
import com.common.lib.eightdroughtwidget.giftbagwidget.EightdRoughtRoundWindowManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * SDK 核心：激活、登录入口、第三方登录、谷歌支付、角色上报、悬浮球和福袋。
 * 配置在 assets/eightdrought_config.properties；系统属性 eightdrought.base_url 可以改服务器地址。
 */
public class BaseCommonApi implements BaseApi, PurchasesUpdatedListener {

    private static final String TAG = "BaseCommonApi";
    /**
     * Name of the properties file read from the app's assets by initData; if it cannot be opened,
     * only an error is logged and every config lookup below falls back or returns null.
     */
    private static final String CONFIG_FILE = "eightdrought_config.properties";
    /**
     * Request code used when starting the Google sign-in intent, so the host activity can tell
     * that result apart from others in onActivityResult.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;

    /**
     * 激活、开关请求失败的重试次数，到 3 不再重试
     */
    int label = 0;
    /**
     * Context from the most recent entry point; many methods overwrite it, and tokenParams,
     * saveLogin, logout and purchase handling read it, so it holds whichever context called last.
     */
    Context mContext;

    /**
     * Built by initGoogleLogin; googleLogin and googleLogout create it on demand when it is still
     * null.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Replaced on every facebookLogin call; before the first login attempt onFacebookResult has
     * nothing to forward to and does nothing.
     */
    private CallbackManager mCallbackManager;
    /**
     * Static so the static consumePre can reach it; set by initGooglePay, shared by all instances,
     * and ended and nulled by destroySDK.
     */
    private static BillingClient billingClient;

    public BaseCommonApi() {
        // Takes whatever context DataStore already holds, which is only set once initData or
        // another setter has run.
        mContext = DataStore.getInstance().getContext();
    }

    @Override
    public void initData(Context context) {
        // Config is loaded before anything else because the base URL, game params and keys it
        // yields are read by every later request.
        mContext = context;
        Properties config = new Properties();
        // try-with-resources closes the asset stream whether or not load succeeds.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            config.load(in);
        } catch (IOException e) {
            L.e(TAG, "no " + CONFIG_FILE + ": " + e.getMessage());
        }
        // Base URL precedence is the eightdrought.base_url system property, then base_url from the
        // file, then Constant.BASE_URL; with no property set but a base_url entry in the file, the
        // file value wins. The result is written to both Constant and DataStore.
        String baseUrl = System.getProperty("eightdrought.base_url", config.getProperty("base_url", Constant.BASE_URL));
        Constant.setBaseUrl(baseUrl);

        EightdRoughtGameParams gameParams = new EightdRoughtGameParams();
        gameParams.setPid(config.getProperty("pid"));
        gameParams.setGid(config.getProperty("gid"));
        gameParams.setCompany_id(config.getProperty("company_id"));

        // DataStore setters chain by returning the store; device info is gathered here once, so
        // its time and network type reflect the moment of init.
        DataStore.getInstance().setContext(context)
                .setBaseUrl(baseUrl)
                .setGameParams(gameParams)
                .setDeviceInfo(buildDeviceInfo(context))
                .setPlatform(config.getProperty("platform"))
                .setPlatformId(config.getProperty("platform_id"))
                .setGoogleClientId(config.getProperty("google_client_id"))
                .setAfDevKey(config.getProperty("af_dev_key"));
    }

    /**
     * Builds a snapshot of device and app details in which each source falls back instead of
     * failing: versionName becomes empty if the package lookup throws, network type is "none" with
     * no active network, CPU is empty when no ABI is listed, and carrier is empty without a
     * telephony service.
     */
    private DeviceInfo buildDeviceInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            L.e(TAG, "versionName: " + e.getMessage());
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        deviceInfo.setVersion(version);
        deviceInfo.setDevice("android");
        deviceInfo.setDevice_brand(Build.BRAND);
        deviceInfo.setDevice_manufacturer(DeviceUtils.getDeviceManufacturer());
        deviceInfo.setDevice_model(DeviceUtils.getDeviceModel());
        deviceInfo.setDevice_id(DeviceUtils.getDeviceId(context));
        deviceInfo.setSystem_version(DeviceUtils.getSystemVersion());
        deviceInfo.setAdid(DeviceUtils.getDeviceId(context));
        // The advertising id is read from DataStore, so it is whatever was stored there before
        // initData runs.
        deviceInfo.setGoogle_id(DataStore.getInstance().getGoogleAdId());
        deviceInfo.setMac(DeviceUtils.getMacAddress2(context));
        // This is the Android API level, not the SDK's own version.
        deviceInfo.setSdk_version(String.valueOf(Build.VERSION.SDK_INT));
        deviceInfo.setScreen_width(String.valueOf(metrics.widthPixels));
        deviceInfo.setScreen_height(String.valueOf(metrics.heightPixels));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        deviceInfo.setNetwork_type(network == null ? "none" : network.getTypeName());
        deviceInfo.setCpu(Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        deviceInfo.setIp("");
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceInfo.setDevice_carrier(tm == null ? "" : tm.getNetworkOperatorName());
        // Time is whole seconds since the epoch; integer division drops the milliseconds, e.g.
        // 12345 ms becomes 12.
        deviceInfo.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        return deviceInfo;
    }

    /**
     * Common request params plus the saved login token; with no context the token key is left out,
     * and with no saved token it is sent as an empty string.
     */
    private Map<String, String> tokenParams() {
        Map<String, String> params = WebUrlBuilder.buildCommonParams();
        if (mContext != null) {
            params.put("token", (String) SharedPreferenceUtil.getPreference(mContext, "token", ""));
        }
        return params;
    }

    // ---------------------------------------------------------------- 激活

    @Override
    public void eightdroughtactive(String activeCode, ActiveListener activeListener) {
        // Sends the given activation code with the common params; ActiveCallback receives this
        // instance, the listener and the code.
        Map<String, String> params = WebUrlBuilder.buildCommonParams();
        params.put("active_code", activeCode);
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_ACTIVE, params, new ActiveCallback(this, activeListener, activeCode));
    }

    @Override
    public void eightdroughtactive(ActiveListener activeListener, Activity activity) {
        // The activity is stored before the request so later calls made after activation use it.
        mContext = activity;
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_ACTIVE, WebUrlBuilder.buildCommonParams(),
                new ActivateCallback(this, activeListener, activity));
    }

    void getSwitch(Activity activity) {
        // Posts the common params to the switch endpoint; SwitchCallback receives this instance
        // and the activity.
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_SWITCH, WebUrlBuilder.buildCommonParams(), new SwitchCallback(this, activity));
    }

    // ---------------------------------------------------------------- 登录

    @Override
    public void eightdroughtsetOnFloatAccountChangeListener(FloatAccountChangeListner listener) {
        DataStore.getInstance().setFloatAccountChangeListener(listener);
    }

    /**
     * 没同意协议时先显示协议；有保存的登录时校验 token 后进入授权登录页；否则进入登录方式选择页。
     */
    @Override
    public void eightdroughtcheckIsLogin(Context context, AppLoginListener appLoginListener) {
        mContext = context;
        DataStore.getInstance().setAppLoginListener(appLoginListener);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        final Activity activity = (Activity) context;
        // The protocol flag defaults to false, so the first run always shows the protocol screen
        // and returns without any login check.
        if (!(Boolean) SharedPreferenceUtil.getPreference(context, "is_agree_protocol", false)) {
            DataStore.getInstance().setContext(activity);
            activity.startActivity(new Intent(activity, EightdRoughtSDKProtocolActivity.class));
            return;
        }
        String token = (String) SharedPreferenceUtil.getPreference(context, "token", "");
        String savedLogin = (String) SharedPreferenceUtil.getPreference(context, "key_login_res", "");
        // Both the token and the saved login response must be present; if either is empty the
        // server check is skipped and the login-method screen opens.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(savedLogin)) {
            EightdRoughtSDKOtherLoginActivity.start(activity);
            return;
        }
        // The check is asynchronous; a network failure shows an error toast and opens the
        // login-method screen without clearing the saved token.
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_CHECKTOKEN, tokenParams(), new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String msg) {
                L.e(TAG, "checkToken: " + msg);
                ToastUtil.showNetworkError(activity);
                EightdRoughtSDKOtherLoginActivity.start(activity);
            }

            @Override
            public void onResponseData(String response) {
                UserInfo userInfo = FastJson.pareseObject(response, UserInfo.class);
                // Only code 1 with a data object counts as valid; the fresh response is saved
                // again, refreshing token and expiry, and passed as the "data" extra to the
                // authorized-login screen.
                if (userInfo != null && userInfo.getCode() == 1 && userInfo.getData() != null) {
                    saveLogin(response, userInfo);
                    Intent intent = new Intent(activity, EightdRoughtAuthorizedLoginActivity.class);
                    intent.putExtra("data", response);
                    activity.startActivity(intent);
                } else {
                    // On a rejected token only the token is cleared; key_login_res stays, but the
                    // empty token alone sends the next check straight to the selection screen.
                    SharedPreferenceUtil.savePreference(activity, "token", "");
                    EightdRoughtSDKOtherLoginActivity.start(activity);
                }
            }
        });
    }

    /**
     * Marks DataStore logged in and persists the raw response, token and expiry under mContext;
     * getData() must be non-null, which both callers check before calling.
     */
    private void saveLogin(String response, UserInfo userInfo) {
        DataStore.getInstance().setLogin(true).setUserInfo(userInfo.getData());
        SharedPreferenceUtil.savePreference(mContext, "key_login_res", response);
        SharedPreferenceUtil.savePreference(mContext, "token", userInfo.getData().getToken());
        SharedPreferenceUtil.savePreference(mContext, "token_expire", userInfo.getData().getToken_expire());
    }

    public void initGoogleAuth(Context context) {
        mContext = context;
        DataStore.getInstance().setAuth(FirebaseAuth.getInstance());
    }

    public void onStart() {
        // Makes sure a FirebaseAuth instance is stored even if initGoogleAuth was never called; an
        // existing one is kept.
        if (DataStore.getInstance().getmAuth() == null) {
            DataStore.getInstance().setAuth(FirebaseAuth.getInstance());
        }
    }

    @Override
    public void initGoogleLogin(Context context) {
        mContext = context;
        // Requests an ID token for the configured Google client id plus the email; both are what
        // thirdLogin later sends, so initData must have stored the client id first.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(DataStore.getInstance().getGoogleClientId())
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    @Override
    public void googleLogin(Activity activity) {
        // Builds the client on first use so callers need not call initGoogleLogin; the result
        // returns to the activity's onActivityResult with RC_GOOGLE_SIGN_IN.
        if (mGoogleSignInClient == null) {
            initGoogleLogin(activity);
        }
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_GOOGLE_SIGN_IN);
    }

    @Override
    public void firebaseAuthWithGoogle(GoogleSignInAccount googleSignInAccount, AppLoginListener appLoginListener, String channelId, String password) {
        // Forwards directly to tokenSign; no Firebase call is made here.
        tokenSign(googleSignInAccount, appLoginListener, channelId, password);
    }

    /**
     * 调用方传入 (account, listener, 渠道 "1", 密码)
     */
    @Override
    public void tokenSign(GoogleSignInAccount googleSignInAccount, AppLoginListener appLoginListener, String channelId, String password) {
        // The Google ID token goes to the server as id_token and the account email as name.
        thirdLogin(googleSignInAccount.getIdToken(), googleSignInAccount.getEmail(), channelId, password, appLoginListener);
    }

    @Override
    public void facebookLogin(Activity activity, final FaceBookLoginListener listener) {
        // A new callback manager is made per attempt, and the callback registered on the shared
        // LoginManager forwards success, cancel and error to the given listener, passing only the
        // error's message.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                listener.onSuccess(loginResult);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                listener.onFailed(error.getMessage());
            }
        });
        // The result only arrives once the host forwards its onActivityResult through
        // onFacebookResult.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    @Override
    public void onFacebookResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 调用方传入 (listener, 渠道 "2", 密码)；token 取当前的 Facebook 登录
     */
    @Override
    public void fbTokenSign(AppLoginListener appLoginListener, String channelId, String password) {
        // Uses the current Facebook access token held by the Facebook SDK rather than one passed
        // in; with none, the listener gets code -1 and no request is sent.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            appLoginListener.onLoginFailed(-1, "facebook not logged in");
            return;
        }
        // The Facebook user id is sent in the name field.
        thirdLogin(accessToken.getToken(), accessToken.getUserId(), channelId, password, appLoginListener);
    }

    /**
     * Server login shared by Google and Facebook; the channel id passed by the caller tells the
     * server which provider issued the token.
     */
    private void thirdLogin(String idToken, String name, String channelId, String password, final AppLoginListener listener) {
        Map<String, String> params = WebUrlBuilder.buildCommonParams();
        params.put("id_token", idToken);
        params.put("name", name);
        params.put("channel_id", channelId);
        params.put("password", password);
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_THIRDLOGIN, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String msg) {
                listener.onLoginFailed(code, msg);
            }

            @Override
            public void onResponseData(String response) {
                UserInfo userInfo = FastJson.pareseObject(response, UserInfo.class);
                // Only a code 1 reply with data is saved, but the listener below receives the raw
                // response whatever its code, so the listener must inspect the code itself.
                if (userInfo != null && userInfo.getCode() == 1 && userInfo.getData() != null) {
                    saveLogin(response, userInfo);
                }
                // The third argument is the ball switch from the stored URL data, or 0 when that
                // data has not been loaded.
                listener.onLoginSuccess(response, 1, (DataStore.getInstance().getUrlData() == null ? 0 : DataStore.getInstance().getUrlData().getBall_switch()));
            }
        });
    }

    @Override
    public void googleLogout() {
        // Rebuilds the client from mContext if needed; with neither a client nor a context,
        // sign-out is skipped without error.
        if (mGoogleSignInClient == null && mContext != null) {
            initGoogleLogin(mContext);
        }
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut();
        }
    }

    @Override
    public void facebookLogout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void logout(LogoutListener logoutListener) {
        // Clears in-memory login and the saved token while key_login_res stays, then signs out of
        // both providers and removes the float views; any exception in these steps goes to
        // onLogoutFailed instead of propagating.
        try {
            DataStore.getInstance().setLogin(false).setUserInfo(null);
            if (mContext != null) {
                SharedPreferenceUtil.savePreference(mContext, "token", "");
            }
            facebookLogout();
            googleLogout();
            eightdroughthideFloatView(mContext);
            logoutListener.onLogoutSuccess();
        } catch (Exception e) {
            logoutListener.onLogoutFailed(e.getMessage());
        }
    }

    public void logout(Context context, LogoutListener logoutListener) {
        // The context is set first so the token clear and view removal in logout act on it.
        mContext = context;
        logout(logoutListener);
    }

    @Override
    public void languageSwitch(Context context, String languageName) {
        // Saves the language choice, then broadcasts the refresh event; setPackage limits delivery
        // to receivers inside this app.
        LanguagePrefs.setLanguage(context, languageName);
        Intent intent = new Intent("com.example.action");
        intent.setPackage(context.getPackageName());
        intent.putExtra("msg", "EVENT_REFRESH_LANGUAGE");
        context.sendBroadcast(intent);
    }

    // ---------------------------------------------------------------- 角色和区服

    @Override
    public void eightdroughtSeriveInfo(Context context, EightdRoughtServiceInfo serviceInfo, final ServiceLoginListener serviceLoginListener) {
        mContext = context;
        // The server info is stored in DataStore before the request, so it stays set even if the
        // request fails; success needs a reply whose code is 1.
        DataStore.getInstance().setServiceInfo(serviceInfo);
        Map<String, String> params = tokenParams();
        params.put("sid", serviceInfo.getSid());
        params.put("role_id", serviceInfo.getRole_id());
        params.put("role_name", serviceInfo.getRole_name());
        params.put("role_level", serviceInfo.getRole_level());
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_SERVICELOGIN, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String msg) {
                serviceLoginListener.serviceloginerror();
            }

            @Override
            public void onResponseData(String response) {
                if (isSuccess(response)) {
                    serviceLoginListener.serviceloginsucces();
                } else {
                    serviceLoginListener.serviceloginerror();
                }
            }
        });
    }

    @Override
    public void eightdroughtsubmitRoleInfo(Context context, EightdRoughtRoleInfo roleInfo, final SubmitRoleinfoListener submitRoleinfoListener) {
        mContext = context;
        // Unlike eightdroughtSeriveInfo, nothing is stored in DataStore here; only the server's
        // code decides which listener method runs.
        Map<String, String> params = tokenParams();
        params.put("sid", roleInfo.getSid());
        params.put("role_id", roleInfo.getRole_id());
        params.put("role_name", roleInfo.getRole_name());
        params.put("role_level", roleInfo.getRole_level());
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_SUBMITROLE, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String msg) {
                submitRoleinfoListener.submitRoleinfoerror();
            }

            @Override
            public void onResponseData(String response) {
                if (isSuccess(response)) {
                    submitRoleinfoListener.submitRoleinfoSuccess();
                } else {
                    submitRoleinfoListener.submitRoleinfoerror();
                }
            }
        });
    }

    /**
     * True only for JSON whose top-level code is 1; a missing code reads as 0 and unparsable text
     * gives false.
     */
    private static boolean isSuccess(String response) {
        try {
            return new JSONObject(response).optInt("code") == 1;
        } catch (JSONException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- 悬浮球、福袋、退出

    @Override
    public void eightdroughtshowGigtBag(Activity activity) {
        mContext = activity;
        // Posts the saved token to the gift-info endpoint; GiftInfoCallback receives this instance
        // and the activity.
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_GIFTINFO, tokenParams(), new GiftInfoCallback(this, activity));
    }

    @Override
    public void eightdroughthideGigtBag(Activity activity) {
        // Hiding resets the round window manager's state for the activity.
        EightdRoughtRoundWindowManager.getInstance().reset(activity);
    }

    @Override
    public void eightdroughtshowFloatView(Context context) {
        FloatWindowManager.showSmallView(context);
    }

    @Override
    public void eightdroughthideFloatView(Context context) {
        // Removes every float view, not just the small one; logout also calls this.
        FloatWindowManager.removeAllViews(context);
    }

    @Override
    public void eightdroughtexit(final Activity activity) {
        // Confirming only finishes the calling activity; cancel just closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_game_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void adjustSubimt(String eventName) {
        AdjustTracker.logEvent(eventName);
    }

    @Override
    public void destroySDK() {
        // Falls back to the DataStore context when none was set here. Ending and nulling the
        // billing client makes later pay calls fail their readiness check until initGooglePay runs
        // again; DataStore is cleared last because the context above may come from it.
        Context context = mContext != null ? mContext : DataStore.getInstance().getContext();
        FloatWindowManager.removeAllViews(context);
        EightdRoughtRoundWindowManager.getInstance().reset(context);
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        DataStore.getInstance().clearData();
    }

    // ---------------------------------------------------------------- 支付

    @Override
    public void webPay(Activity activity, CosumerData consumeData) {
        // Needs URL data already in DataStore; the pay URL is built from it with the activity and
        // purchase data and opened in the in-app web view.
        String url = WebUrlBuilder.buildGameUrl(DataStore.getInstance().getUrlData().getPay(), activity, consumeData);
        new WebViewActivity.WebViewIntentBuilder().setContext(activity).setUrl(url).start();
    }

    @Override
    public void initGooglePay(Context context) {
        mContext = context;
        // Creates a new client on each call, with this instance as the purchase listener so
        // onPurchasesUpdated receives results.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup is not retried; the client stays not ready, so eightdroughtsdkPay
                // reports payerror.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                // 补单：已付款未消耗的订单和保存的未完成订单
                Purchase.PurchasesResult owned = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (owned.getPurchasesList() != null) {
                    for (Purchase purchase : owned.getPurchasesList()) {
                        // Items still owned were never consumed, so each completed one is stored
                        // as an order again; pending ones are skipped.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            keepOrder(purchase);
                        }
                    }
                }
                // Order sync starts only after a successful setup, so the verification and consume
                // steps find a ready client.
                OrderManager.getInstance().startSyncOrder(1);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; the client is not reconnected here.
                L.e(TAG, "billing service disconnected");
            }
        });
    }

    @Override
    public void eightdroughtsdkPay(final Activity activity, String tuidangCode, CosumerData consumeData, final PayListener payListener) {
        mContext = activity;
        // Listener, purchase data and product id go into DataStore because the asynchronous
        // purchase, order and consume callbacks read them from there; only the latest pay call's
        // listener is notified.
        DataStore.getInstance().setPayListener(payListener);
        DataStore.getInstance().setCosumerData(consumeData);
        DataStore.getInstance().setProduct_id(tuidangCode);
        // Not being logged in, or having no ready billing client, fails at once with a toast and
        // payerror, without querying Play.
        if (!DataStore.getInstance().isLogin()) {
            ToastUtil.show(activity, activity.getString(R.string.account_not_login));
            payListener.payerror();
            return;
        }
        if (billingClient == null || !billingClient.isReady()) {
            ToastUtil.show(activity, activity.getString(R.string.google_service_null));
            payListener.payerror();
            return;
        }
        // Queries exactly one in-app product by the given code; the first returned detail is used.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(tuidangCode))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                        || skuDetailsList == null || skuDetailsList.isEmpty()) {
                    ToastUtil.showRequestFailed(activity);
                    payListener.payerror();
                    return;
                }
                SkuDetails skuDetails = skuDetailsList.get(0);
                // Price is derived from micros, e.g. 1990000 micros becomes "1.99", which
                // consumePre later parses back for paysuccess.
                DataStore.getInstance().setProduct_price(String.valueOf(skuDetails.getPriceAmountMicros() / 1000000.0));
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setObfuscatedAccountId(DataStore.getInstance().getUserInfo().getId())
                        .build();
                billingClient.launchBillingFlow(activity, flowParams);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        PayListener payListener = DataStore.getInstance().getPayListener();
        // Only completed purchases are kept and handed to GooglePayManager; a pending purchase in
        // an OK result gets no listener call, and any non-OK result, user cancel included, gives
        // payerror.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    keepOrder(purchase);
                    // The order is stored before handling, so it survives for the startup sync if
                    // handling does not finish.
                    GooglePayManager.getInstance().handlePurchase(mContext, purchase);
                }
            }
        } else if (payListener != null) {
            L.e(TAG, "purchase not completed: " + billingResult.getResponseCode());
            payListener.payerror();
        }
    }

    /**
     * 保存订单，校验成功并消耗后删除，没完成的下次启动时补发
     */
    private void keepOrder(Purchase purchase) {
        // Pairs the Play purchase data with the consumer and product data that DataStore holds at
        // call time.
        OrderInfo order = new OrderInfo();
        order.setPlatformOrderId(purchase.getOrderId());
        order.setPurchaseToken(purchase.getPurchaseToken());
        order.setSignature(purchase.getSignature());
        order.setOriginalJson(purchase.getOriginalJson());
        order.setConsumerData(DataStore.getInstance().getCosumerData());
        order.setProductData(DataStore.getInstance().getProductData());
        OrderManager.getInstance().createAndAddOrder(order);
    }

    /**
     * 补发一个未完成订单的校验；成功后消耗并删除，之后继续下一个
     */
    public void checkNewGoogleOrder(final OrderInfo orderInfo) {
        // Sends the purchase's original JSON and signature for server verification, with consumer
        // and product data serialized as JSON or sent as empty strings when absent.
        Map<String, String> params = new java.util.HashMap<>();
        params.put("inapp_purchase_data", orderInfo.getOriginalJson());
        params.put("inapp_data_signature", orderInfo.getSignature());
        params.put("consumer_data", orderInfo.getConsumerData() == null ? "" : FastJson.toJson(orderInfo.getConsumerData()).toString());
        params.put("product_data", orderInfo.getProductData() == null ? "" : FastJson.toJson(orderInfo.getProductData()).toString());
        params.put("developer_payload", orderInfo.getDeveloperPayload());
        EightdRoughtUrlHttpUtil.post(Constant.DATA_PURCHASE_GOOGLEPAYVERIFY, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String msg) {
                // Reports "0" to OrderManager on network failure or rejection and "1" after a
                // verified reply.
                OrderManager.getInstance().scheduleSupplement("0");
            }

            @Override
            public void onResponseData(String response) {
                if (isSuccess(response)) {
                    // Consumption is started before the next supplement is scheduled; both run
                    // asynchronously, so order removal in consumePre may finish later.
                    consumePre(orderInfo.getPurchaseToken());
                    OrderManager.getInstance().scheduleSupplement("1");
                } else {
                    OrderManager.getInstance().scheduleSupplement("0");
                }
            }
        });
    }

    /**
     * 服务器校验成功后消耗商品，并删除保存的订单
     */
    public static void consumePre(final String purchaseToken) {
        // Without a billing client nothing is consumed and the stored order remains.
        if (billingClient == null) {
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                L.e(TAG, "consume " + billingResult.getResponseCode());
                OrderManager orderManager = OrderManager.getInstance();
                // The order list is reloaded from storage before searching, and the first order
                // with the same purchase token is removed whatever the consume result.
                orderManager.loadOrders();
                if (orderManager.orders != null) {
                    for (OrderInfo order : orderManager.orders) {
                        if (purchaseToken.equals(order.getPurchaseToken())) {
                            orderManager.removeOrder(order);
                            break;
                        }
                    }
                }
                PayListener payListener = DataStore.getInstance().getPayListener();
                // Only the payer notification depends on an OK consume result.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && payListener != null) {
                    String price = DataStore.getInstance().getProduct_price();
                    // The amount is the price stored by the most recent product query, or 0 when
                    // none was stored.
                    payListener.paysuccess(TextUtils.isEmpty(price) ? 0 : Double.parseDouble(price));
                }
            }
        });
    }
}
