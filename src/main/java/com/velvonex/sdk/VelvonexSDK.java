/*
 * Provides the single entry point through which a game drives the SDK: one lazily created instance
 * keeps the game context, the configured action objects and the login state. init stores the
 * context, gathers device and SDK info, reads the configuration to get the account action and
 * opens the local database. onStart then builds the pay, social and exit actions, the user center
 * adapter and FCM, so most delegating calls need init followed by onStart. Most public calls check
 * isSDKInit and then delegate, or report a failure state to the callback. Lifecycle and game
 * events are broadcast as EventMessage codes through ObserverManager, and the login flag decides
 * whether the float window is shown.
 */
package com.velvonex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.velvonex.sdk.adpater.VelvonexFcmAdapter;
import com.velvonex.sdk.adpater.UserCenterAdapter;
import com.velvonex.sdk.bean.MidasInfo;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.configuration.ActionClassConfiguration;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.configuration.JHConfigurationException;
import com.velvonex.sdk.database.DbHelper;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.account.IAccountActionCallback;
import com.velvonex.sdk.iapi.account.ICommonAccountAction;
import com.velvonex.sdk.iapi.account.IExitAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.ExitResult;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.callback.GameStatusCallback;
import com.velvonex.sdk.iapi.callback.InitResult;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.callback.TwitterResult;
import com.velvonex.sdk.iapi.common.ISDKInterfaces;
import com.velvonex.sdk.iapi.pay.IPayAction;
import com.velvonex.sdk.iapi.social.IFacebookSocialAction;
import com.velvonex.sdk.iapi.social.IGoogleSocialAction;
import com.velvonex.sdk.iapi.social.IKakaoSocialAction;
import com.velvonex.sdk.iapi.social.ITwitterSocialAction;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.permission.VelvonexAgentPermission;
import com.velvonex.sdk.permission.api.Action;
import com.velvonex.sdk.permission.entity.PermissionParam;
import com.velvonex.sdk.utils.EmailUtils;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ReviewUtil;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.TdPoolHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * All state is held in instance fields of the one object stored in the static instance field, so
 * every caller shares the same context, actions and login flag.
 */
public class VelvonexSDK implements ISDKInterfaces {
    /**
     * Set by init and cleared again only when init fails; init treats a non-null value as already
     * initialised, and it is the context passed to nearly every delegate.
     */
    private Context mGameContext;
    /**
     * Starts as a new list holding the account action in readConfiguration, and grows as
     * initActions adds each other action; onActivityResult walks it in that order.
     */
    private ArrayList<IAction> actions;
    private ActionClassConfiguration conf;
    private DeviceInfo mDeviceInfo;
    private SdkInfo mSdkInfo;
    /**
     * Created on the first newInstance call and then returned to every caller.
     */
    private static ISDKInterfaces instance;
    private IPayAction payAction;
    private ICommonAccountAction accountAction;
    private IExitAction exitAction;
    private UserCenterAdapter userCenterAdapter;
    private GameStatusCallback gameStatusCallback;
    private ITwitterSocialAction twitterSocialAction;
    private IFacebookSocialAction facebookSocialAction;
    private IGoogleSocialAction googleSocialAction;
    private IKakaoSocialAction kakaoSocialAction;
    /**
     * Only stored and returned here; getIAccountActionCallback throws until
     * setAccountActionCallback has given it a value.
     */
    private IAccountActionCallback mIAccountActionCallback;
    private VelvonexFcmAdapter velvonexFcmAdapter;
    /**
     * Set once initFcm has run, so later onStart calls do not initialise FCM again.
     */
    private boolean fcmInitialized;
    /**
     * True after onLoginRsp and false after a logout that reports state 20; it gates showing and
     * hiding the float window and the user center calls.
     */
    private boolean isLogin;
    //是否是测试环境，默认为false-线上的，true-测试的
    private boolean testEnv;


    /**
     * Private, so the object can only be obtained through newInstance.
     */
    private VelvonexSDK() {

    }


    /**
     * Double-checked locking on the interface class object makes concurrent first calls create
     * only one instance; if creation throws, the message is logged and the current value of
     * instance, possibly null, is returned.
     */
    public static ISDKInterfaces newInstance() {
        try {
            if (instance == null) {
                synchronized (ISDKInterfaces.class) {
                    if (instance == null) {
                        instance = new VelvonexSDK();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("newInstance:" + e.getMessage());
        }

        return instance;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    /**
     * mGameContext is set directly by init, and the other two by initCommonInfo. After a failed
     * configuration read, mGameContext is cleared again, so this returns false even though the
     * info objects stay set.
     */
    private boolean isSDKInit() {
        if (mGameContext != null && mSdkInfo != null && mDeviceInfo != null)
            return true;
        return false;
    }

    /**
     * Reports state 100 on success or when already initialised, and 101 on a null context or a
     * failed setup. A second call returns 100 without redoing any step, even when given a
     * different context.
     */
    @Override
    public void init(final Context context, final ApiCallBack<InitResult> callBack) {

        // With a null callback and a non-null context, the failure is only logged and no callback
        // is made.
        if (context == null || callBack == null) {
            Log.e("VelvonexSDK init fail,context can not be null");
            if (callBack != null) {
                callBack.onFinished(101, new InitResult("VelvonexSDK init fail,context can not be null"));
            }
            return;
        }
        if (mGameContext == null) {
            try {
                Log.d("VelvonexSDK init");
                // The game context is stored before configuration is read. If readConfiguration
                // then throws, mGameContext is cleared again, so a later init call repeats the
                // setup.
                mGameContext = context;

                // Runs first, so device and SDK info exist even if reading the configuration then
                // fails.
                initCommonInfo(mGameContext);
                Log.d("VelvonexSDK read configuration");
                readConfiguration(mGameContext);
                // The context must be an Activity, because initDatabase casts it. A ClassCastException
                // from that cast fails the init with 101 as a configuration error does; any other
                // exception reaches the caller without the callback being called.
                initDatabase((Activity) mGameContext);
                callBack.onFinished(100, new InitResult("VelvonexSDK init success"));
            } catch (JHConfigurationException | ClassCastException e) {
                e.printStackTrace();
                mGameContext = null;
                callBack.onFinished(101, new InitResult(e.getMessage()));
            }
        } else {
            Log.d("VelvonexSDK is already init");
            callBack.onFinished(100, new InitResult("VelvonexSDK is already init"));

        }
    }

    @Override
    public void initPay(Activity activity, MidasInfo info, ApiCallBack<String> apiCallBack) {
        // payAction is only assigned in initActions, so this needs onStart to have run after init.
        payAction.initPay(activity, info, apiCallBack);
    }

    private void initUserCenter(Context context) {
        // The adapter is built once, from the context onStart passes in; later calls keep the
        // first one.
        if (userCenterAdapter == null) {
            Log.d("VelvonexSDK init user center");
            userCenterAdapter = new UserCenterAdapter(context);
        }
    }

    /**
     * 初始化google FCM
     *
     * @param context
     */
    private void initFcm(Context context) {
        if (!fcmInitialized) {
            Log.d("VelvonexSDK init initFcm");
            // The application context is passed, so FCM keeps no reference to the game activity.
            getVelvonexFcmAdapter().initFcm(context.getApplicationContext());
            fcmInitialized = true;
        }
    }

    @Override
    public void requestPermission(Activity activity, List<PermissionParam> permissions, Action callback) {
        // A new permission agent is built for each request; the callback receives the outcome from
        // that agent.
        new VelvonexAgentPermission().build().setPermissionList(permissions).setRequestCallback(callback).start(activity);
    }

    private void initCommonInfo(Context context) {
        // Both info objects are taken from their shared instances; DeviceInfo is given the
        // application context, not the activity.
        mSdkInfo = SdkInfo.newInstance();
        mDeviceInfo = DeviceInfo.getInstance(context.getApplicationContext());
    }

    //读取游戏配置
    private void readConfiguration(Context context) throws JHConfigurationException {
        // Each call replaces the list, so after it runs the list holds only the account action.
        actions = new ArrayList<IAction>();
        conf = ActionClassConfiguration.newInstance();
        // The configuration is initialised before any action is requested from it, since each
        // getter reads from conf.
        conf.init(context);
        accountAction = conf.getAccountAction(context);
        // The account action receives the game context before it is added, so later login calls
        // can use it.
        accountAction.setGameContext(context);
        actions.add(accountAction);

    }

    /**
     * Each action is requested from conf and added to actions only while its field is still null,
     * so repeated onStart calls build each one once. It reads conf and actions set during init, so
     * init must come first.
     */
    private void initActions() {
        if (payAction == null) {
            payAction = conf.getPayAction(mGameContext);
            payAction.setGameContext(mGameContext);
            actions.add(payAction);
        }

        if (facebookSocialAction == null) {
            facebookSocialAction = conf.getFacebookSocialAction(mGameContext);
            facebookSocialAction.setGameContext(mGameContext);
            actions.add(facebookSocialAction);
        }

        if (exitAction == null) {
            exitAction = conf.getExitAction(mGameContext);
            exitAction.setGameContext(mGameContext);
            actions.add(exitAction);
        }

        if (googleSocialAction == null) {
            googleSocialAction = conf.getGoogleSocialAction(mGameContext);
            googleSocialAction.setGameContext(mGameContext);
            actions.add(googleSocialAction);
        }

        if (twitterSocialAction == null) {
            twitterSocialAction = conf.getTwitterSocialAction(mGameContext);
            twitterSocialAction.setGameContext(mGameContext);
            actions.add(twitterSocialAction);
        }
        if (kakaoSocialAction == null) {
            kakaoSocialAction = conf.getKakaoSocialAction(mGameContext);
            kakaoSocialAction.setGameContext(mGameContext);
            actions.add(kakaoSocialAction);
        }
    }

    //处理登录业务，接收返回结果
    @Override
    public void login(ApiCallBack<LoginResult> apiCallBack) {
        // A null callback throws instead of reporting a state, because the failure state has
        // nowhere to go.
        if (apiCallBack == null) {
            throw new RuntimeException("ApiCallBack can not be null.");
        }
        if (isSDKInit()) {
            accountAction.invokeLoginUI(mGameContext, apiCallBack);
        } else {
            Log.e("VelvonexSDK not init yet");
            // State 1 with an empty Account signals that init has not completed.
            apiCallBack.onFinished(1, new LoginResult(new Account(),
                    "sdk not init yet"));
        }

    }

    @Override
    public void yinJilogin(ApiCallBack<LoginResult> apiCallBack) {
        if (apiCallBack == null) {
            throw new RuntimeException("ApiCallBack can not be null.");
        }
        if (isSDKInit()) {
            accountAction.invokeJapanLoginUI(mGameContext, apiCallBack);
        } else {
            Log.e("VelvonexSDK not init yet");
            apiCallBack.onFinished(1, new LoginResult(new Account(),
                    "sdk not init yet"));
        }
    }

    @Override
    public void useProtocol(Context activity) {
        if (isSDKInit()) {
            // The argument passed in is not used; the stored game context is given to the account
            // action.
            accountAction.useProtocol(mGameContext);
        } else {
            Log.e("VelvonexSDK not init yet");
        }
    }


    @Override
    public void logout(final ApiCallBack<LoginResult> apiCallBack) {
        if (apiCallBack == null) {
            throw new RuntimeException("ApiCallBack can not be null.");
        }
        if (isSDKInit()) {
            // The callback is wrapped so that SDK state is updated before the game hears the
            // result.
            accountAction.logout(mGameContext, new ApiCallBack<LoginResult>() {
                @Override
                public void onFinished(int state, LoginResult result) {
                    // Only state 20 hides the float window and clears the login flag; every state,
                    // including 20, is then forwarded to the caller unchanged.
                    if (state == 20) {
                        if (userCenterAdapter != null) {
                            userCenterAdapter.hideFloatWindow(mGameContext);
                        }
                        setLogin(false);
                    }
                    apiCallBack.onFinished(state, result);
                }
            });
        } else {
            Log.e("VelvonexSDK not init yet");
            apiCallBack.onFinished(1, new LoginResult(new Account(),
                    "sdk not init yet"));
        }
    }

    /**
     * Throws on a null user. The order is: the account action records the user, observers get
     * event 5 with the game context, the float window is shown, and finally the login flag is set.
     * It does not check isSDKInit.
     */
    @Override
    public void onLoginRsp(User user) {
        if (user == null)
            throw new RuntimeException("user can not be null.");
        Log.d("VelvonexSDK onLoginRsp, user = " + user);
        accountAction.onLoginRsp(user);

        EventMessage eventMessage = new EventMessage(5, mGameContext);
        ObserverManager.getInstance().notifyObservers(eventMessage);

        if (userCenterAdapter != null) {
            userCenterAdapter.showFloatWindow(mGameContext);
        }
        setLogin(true);
    }

    @Override
    public void pay(PayInfo payInfo, ApiCallBack<PayResult> apiCallBack) {
        if (apiCallBack == null) {
            throw new RuntimeException("ApiCallBack can not be null.");
        }
        if (isSDKInit()) {
            payAction.invokePayUI(payInfo, apiCallBack);
        } else {
            Log.e("VelvonexSDK not init yet");
            apiCallBack.onFinished(202, new PayResult(new JSONObject(),
                    "sdk not init yet"));
        }

    }

    @Override
    public synchronized void queryPreRecord(ApiCallBack<PayResult> apiCallBack) {
        if (apiCallBack == null) {
            throw new RuntimeException("ApiCallBack can not be null.");
        }
        // When no usable account or user exists, this reports state 202 to apiCallBack and
        // returns.
        if (!AccountManager.newInstance().judgeAccountAvailable(mGameContext) || AccountManager.newInstance().getUser() == null) {
            Log.d("Account can not be null");
            apiCallBack.onFinished(202, new PayResult(new JSONObject(),
                    "Account can not be null"));
            return;
        }
        if (isSDKInit()) {
            payAction.invokeQueryPreRecord(apiCallBack);
        } else {
            Log.e("VelvonexSDK not init yet");
            apiCallBack.onFinished(202, new PayResult(new JSONObject(),
                    "sdk not init yet"));
        }

    }

    /**
     * 获取商品信息
     *
     * @param skuIdList 商品Id列表
     * @param callback
     */
    @Override
    public void getSkuDetails(List<String> skuIdList, ApiCallBack<Map<String, JSONObject>> callback) {
        if (callback == null) {
            throw new RuntimeException("ApiCallBack can not be null.");
        }
        if (skuIdList == null || skuIdList.size() <= 0) {
            Log.e("skuIds is empty ");
            callback.onFinished(1, new HashMap<String, JSONObject>());
            return;
        }
        if (isSDKInit()) {
            payAction.getSkuDetails(mGameContext, skuIdList, callback);
        } else {
            Log.e("VelvonexSDK not init yet");
            callback.onFinished(1, new HashMap<String, JSONObject>());
        }
    }

    /**
     * 获取MidasPay的appMarketInfo信息
     */
    @Override
    public void getMarketInfo(MidasInfo midasInfo, ApiCallBack<String> apiCallBack) {
        // Failure gives state 1 and an empty string, not null.
        if (apiCallBack == null) {
            throw new RuntimeException("ApiCallBack can not be null.");
        }
        if (isSDKInit()) {
            payAction.getMarketInfo(midasInfo, apiCallBack);
        } else {
            Log.e("VelvonexSDK not init yet");
            apiCallBack.onFinished(1, "");
        }
    }

    /**
     * 打开naver论坛
     */
    @Override
    public void openNaverBBS() {
        // Does nothing until onStart has created the user center adapter; no result is reported.
        if (userCenterAdapter != null) {
            userCenterAdapter.openNaverBBS(mGameContext);
        }
    }

    @Override
    public void twitterShare(Activity activity, String url, String text, String hashtag, Object image, ApiCallBack<TwitterResult> apiCallBack) {
        twitterSocialAction.shareTwitter(activity, url, text, hashtag, image, apiCallBack);
    }

    @Override
    public void twitterShare(Activity activity, ApiCallBack<TwitterResult> apiCallBack) {
        twitterSocialAction.shareTwitter(activity, apiCallBack);
    }

    @Override
    public void gotoFloatView(Context context, boolean visibleFloat) {
        if (isLogin() && userCenterAdapter != null) {
            userCenterAdapter.gotoFloatView(context, visibleFloat);
        } else {
            Log.e("no login or userCenterAdapter is null");
        }
    }

    /**
     * 退出
     */
    @Override
    public void exit(ApiCallBack<ExitResult> apiCallBack) {
        // Throws on a null callback; the exit UI needs the exit action from onStart.
        if (apiCallBack == null)
            throw new RuntimeException("ApiCallBack can not be null.");

        exitAction.invokeExitUI(apiCallBack);
    }

    @Override
    public void uploadUserData(Bundle bundle) {
        if (isSDKInit()) {
            int actionCode = bundle.getInt("action");
            Log.d("VelvonexSDK uploadUserData, action = " + actionCode);
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleLevel(bundle.getString("role_rank"));
            roleInfo.setRoleName(bundle.getString("role_name"));
            roleInfo.setRoleId(bundle.getString("role_id"));
            roleInfo.setServerId(bundle.getString("server_id"));
            EventMessage eventMessage = new EventMessage();
            // The map carries the role under role_info and the game context under context, for
            // observers to read.
            HashMap event = new HashMap();
            event.put("role_info", roleInfo);
            event.put("context", mGameContext);
            eventMessage.obj = event;
            switch (actionCode) {
                case 8:
                    eventMessage.what = 8;
                    ObserverManager.getInstance().notifyObservers(eventMessage);
                    break;
                case 9:
                    eventMessage.what = 9;
                    ObserverManager.getInstance().notifyObservers(eventMessage);

                    break;
                case 11:
                    eventMessage.what = 11;
                    ObserverManager.getInstance().notifyObservers(eventMessage);
                    break;
            }
        } else {
            Log.e("VelvonexSDK not init yet");
        }
    }

    @Override
    public void facebookShare(String title, String description, String link, String imageLink, ApiCallBack<FacebookResult> callback) {
        facebookSocialAction.share(title, description, link, imageLink, callback);
    }

    @Override
    public void facebookShare(String contentTitle, ApiCallBack<FacebookResult> callback) {
        facebookSocialAction.share(contentTitle, callback);
    }

    @Override
    public void getInvitableFriends(ApiCallBack<FacebookResult> callback) {
        facebookSocialAction.getInvitableFriends(callback);
    }

    @Override
    public void inviteFriend(String title, String message, ApiCallBack<FacebookResult> callback) {
        // Passing null users lets the Facebook action choose who to invite.
        facebookSocialAction.inviteFriend(title, message, null, callback);
    }

    @Override
    public void inviteFriend(String title, String message, ArrayList<String> users, ApiCallBack<FacebookResult> callback) {
        facebookSocialAction.inviteFriend(title, message, users, callback);

    }

    @Override
    public void getIPAddress() {
        if (isSDKInit()) {
            StringUtil.getIPAddress(mGameContext);
        } else {
            Log.e("VelvonexSDK not init yet");
        }
    }

    @Override
    public void trackEvent(String eventName) {
        EventMessage eventMessage = new EventMessage();
        eventMessage.what = 12;
        HashMap event = new HashMap();
        event.put("context", mGameContext);
        event.put("event_name", eventName);
        eventMessage.obj = event;
        ObserverManager.getInstance().notifyObservers(eventMessage);
    }

    @Override
    public void unlockAchievement(String achievementId) {
        googleSocialAction.unlockAchievement(achievementId);
    }

    @Override
    public void increment(String id, int stepNumber) {
        googleSocialAction.increment(id, stepNumber);
    }

    @Override
    public void showAchievements() {
        googleSocialAction.showAchievements();
    }

    @Override
    public int getUserType() {
        int userType = -1;
        if (isSDKInit()) {
            userType = accountAction.getUserType(mGameContext);
        }
        return userType;
    }

    @Override
    public String getAppId() {
        return CoreConfig.getInstance(mGameContext).getAppId();
    }

    @Override
    public String getPaySign() {
        return CoreConfig.getInstance(mGameContext).getPaySign();
    }

    @Override
    public String getChannelId() {
        return CoreConfig.getInstance(mGameContext).getVelvonexChannel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("velvonexSdk onCreate");
        EventMessage eventMessage = new EventMessage();
        eventMessage.what = 1;
        eventMessage.obj = mGameContext;
        ObserverManager.getInstance().notifyObservers(eventMessage);
    }

    @Override
    public void setNecessaryPhonePermission(boolean isNecessary) {
    }

    @Override
    public void onPause() {
        try {
            EventMessage eventMessage = new EventMessage(2, mGameContext.getApplicationContext());
            ObserverManager.getInstance().notifyObservers(eventMessage);
            if (isLogin() && userCenterAdapter != null) {
                userCenterAdapter.hideFloatWindow(mGameContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
        // Not wrapped in a try, so calling this before init throws a NullPointerException from
        // mGameContext.
        EventMessage eventMessage = new EventMessage(3, mGameContext.getApplicationContext());
        ObserverManager.getInstance().notifyObservers(eventMessage);
        if (isLogin() && userCenterAdapter != null) {
            userCenterAdapter.showFloatWindow(mGameContext);
        }
    }

    @Override
    public void onStart() {
        //初始化action
        initActions();
        //初始化用户中心
        initUserCenter(mGameContext);
        //初始化fcm
        initFcm(mGameContext);
    }


    @Override
    public void onDestroy() {
        if (payAction != null) {
            payAction.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("velvonexSDK onActivityResult, requestCode = " + requestCode);
        for (IAction action : actions) {
            if (action.isHandleActivityResult(requestCode)) {
                action.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (userCenterAdapter != null) {
            userCenterAdapter.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("VelvonexSdk onRequestPermissionsResult");
    }

    /**
     * Sets up the database only when no DAO session exists yet, then loads the last logged-in
     * account into AccountManager. Exceptions are printed and not rethrown, so init still reports
     * success after a database failure.
     */
    public void initDatabase(final Activity gameActivity) {
        try {
            if (DbHelper.getInstance(gameActivity.getApplication()).getDaoSession() == null) {
                Log.d("init database");
                //初始化数据库
                DbHelper.getInstance(gameActivity.getApplication()).initDb(true);
                //初始化上次登陆账号到AccountManager中
                AccountManager.newInstance().initLastLoginAccount(gameActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAccountActionCallback(IAccountActionCallback iAccountActionCallback) {
        mIAccountActionCallback = iAccountActionCallback;
    }

    @Override
    public IAccountActionCallback getIAccountActionCallback() {
        // Throws rather than returning null, so callers need not check.
        if (mIAccountActionCallback == null) {
            throw new RuntimeException("mIAccountActionCallback is null");
        }
        return mIAccountActionCallback;
    }

    @Override
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            TdPoolHandler.getHandler().post(runnable);
        }
    }

    @Override
    public Context getContext() {
        return mGameContext;
    }

    @Override
    public VelvonexFcmAdapter getVelvonexFcmAdapter() {
        // The adapter created here is not yet initialized. initFcm, which runs in onStart,
        // initializes it once.
        if (velvonexFcmAdapter == null) {
            velvonexFcmAdapter = new VelvonexFcmAdapter();
        }
        return velvonexFcmAdapter;
    }

    /**
     * 为了接受fcm的信息
     *
     * @param intent
     */
    @Override
    public void setFcmNotification(Intent intent) {
        // Only logs each extra's key and value; nothing else is done with the intent.
        if (intent != null && intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Log.d("setFcmNotification--key:" + key + "--value:" + intent.getExtras().get(key));
            }
        }
    }

    @Override
    public void showFeedback(String messageId) {
        // Skipped without a result until init has created the account action.
        if (accountAction != null) {
            accountAction.showUserScoreDialog(messageId);
        }
    }

    @Override
    public void kaKaoShare(Context activity, String messageId, ApiCallBack<String> apiCallBack) {
        if (kakaoSocialAction != null)
            kakaoSocialAction.shareKaKaoCustomLine(activity, messageId, apiCallBack);
    }

    @Override
    public void sendFeedbackEmail(Context context, String subject, String body, String contentType, String channelCode) {
        EmailUtils.sendFeedbackEmail(context, subject, body, contentType, channelCode);
    }


    @Override
    public void setTestEnv(boolean isTest) {
        testEnv = isTest;
    }

    @Override
    public boolean isTestEnv() {
        return testEnv;
    }

    @Override
    public void secondVerification(String guid, String receiptData, ApiCallBack<JSONObject> apiCallBack) {
        VelvonexHttpHelper.secondVerification(mGameContext, guid, receiptData, apiCallBack);
    }

    @Override
    public void showGoogleComment(Activity activity, ApiCallBack<String> apiCallBack) {
        ReviewUtil.showGoogleComment(activity, apiCallBack);
    }

    @Override
    public void gotoCustomer(RoleInfo roleInfo) {
        // Same gate as gotoFloatView: it needs a login and the adapter created in onStart.
        if (isLogin() && userCenterAdapter != null) {
            userCenterAdapter.gotoCustomer(roleInfo);
        } else {
            Log.e("no login or userCenterAdapter is null");
        }

    }

    @Override
    public void setRoleInfo(RoleInfo roleInfo) {
        // No init check; the account action exists only after init.
        accountAction.setRoleInfo(roleInfo);
    }


}
