/*
 * Holds process-wide SDK state: configuration keys, device, user and login state, activation URL
 * data, payment and gift data, listeners and the Facebook logger. The JVM creates the instance
 * lazily, when getInstance first touches the nested holder class. Callers then read and write it
 * through plain getters and setters with no locking. Most setters return the store so that calls
 * can be chained. clearData resets a subset of the fields to null, false or an empty string, and
 * the rest keep their values across it.
 */
package com.common.lib;

import android.content.Context;

import com.common.lib.eightdroughtentity.ActiveUrlInfo;
import com.common.lib.eightdroughtentity.AndroidCommentBean;
import com.common.lib.eightdroughtentity.BindMobileBean;
import com.common.lib.eightdroughtentity.CoinFirmPopBean;
import com.common.lib.eightdroughtentity.CoininfoBean;
import com.common.lib.eightdroughtentity.CosumerData;
import com.common.lib.eightdroughtentity.DeviceInfo;
import com.common.lib.eightdroughtentity.EightdRoughtGameParams;
import com.common.lib.eightdroughtentity.EightdRoughtGiftInfo;
import com.common.lib.eightdroughtentity.EightdRoughtProductData;
import com.common.lib.eightdroughtentity.EightdRoughtServiceInfo;
import com.common.lib.eightdroughtentity.GuideBean;
import com.common.lib.eightdroughtentity.SdkrpcgBean;
import com.common.lib.eightdroughtentity.UserInfo;
import com.common.lib.eightdroughtlistener.AppLoginListener;
import com.common.lib.eightdroughtlistener.FloatAccountChangeListner;
import com.common.lib.eightdroughtlistener.PayListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.auth.FirebaseAuth;

public class DataStore {
    /**
     * Class-holder idiom: the JVM initializes InstanceHolder on first access, and class
     * initialization is thread-safe, so the instance is built once.
     */
    private static class InstanceHolder {
        private final static DataStore INSTANCE = new DataStore();
    }

    /**
     * Returns the same holder instance on every call, so the fields below act as global state
     * shared by the callbacks and the rest of the SDK.
     */
    public static DataStore getInstance() {
        return InstanceHolder.INSTANCE;

    }

    private DeviceInfo deviceInfo;

    /**
     * Stays false until setLogin(true). ActivateCallback sets it back to false when it wipes a
     * saved token, and clearData does the same.
     */
    private boolean isLogin;
    private UserInfo.DataBean userInfo;
    private String afDevKey;
    /**
     * Starts as an empty DataBean, so getUrlData is non-null before the first activation response.
     * The activation callbacks replace it with the response data, and clearData sets it to null.
     */
    private ActiveUrlInfo.DataBean UrlData = new ActiveUrlInfo.DataBean();
    private String googleClientId;
    private String naverClientId;
    private String naverClientSecret;
    private String naverClientName;
    private String googleAdId;

    private EightdRoughtGameParams gameParams;
    private Context context;
    /**
     * Defaults to true, and clearData leaves it unchanged.
     */
    private boolean showLog = true;
    private CosumerData cosumerData;
    private String baseUrl;
    private String orderId;
    private String developerPayload;
    private SdkrpcgBean sdkrpcgBean;
    private EightdRoughtProductData productData;
    private EightdRoughtGiftInfo giftInfo;
    private EightdRoughtServiceInfo serviceInfo;
    private GuideBean guideBean;

    private FirebaseAuth mAuth;
    /**
     * Stays null until an activation callback receives its first response and creates the logger;
     * it is null again after clearData.
     */
    private AppEventsLogger logger;
    private String product_id;
    private String product_price;
    private CoininfoBean coininfoBean;//优惠币数
    private PayListener payListener;
    private String requsturl;
    private String sandBoxMode;
    private String weChatWapPay;
    private String aggregatepayId;
    private String platformId;
    private String platform;
    private CoinFirmPopBean coinFirmPopBean;//优惠币弹窗
    private String oneStorePublicKey;
    private String aiHelpAppId;//客服 id
    private String aiHelpAppkey;//客服 appkey
    private String aiHelpDomain;//客服 domain
    private FloatAccountChangeListner mFloatAccountChangeListner;
    private AppLoginListener appLoginListener;

    private BindMobileBean bindMobileBean;//绑定手机号

    private AndroidCommentBean androidCommentBean;

    /**
     * Stays 0 until setFirstPay is called; clearData does not touch it.
     */
    private int firstPay;

    /**
     * After clearData this returns an empty string, not null.
     */
    public String getAfDevKey() {
        return afDevKey;
    }


    public AppLoginListener getAppLoginListener() {
        return appLoginListener;
    }

    /**
     * Returns void, unlike most setters here, so it cannot be chained; clearData keeps this
     * listener.
     */
    public void setAppLoginListener(AppLoginListener appLoginListener) {
        this.appLoginListener = appLoginListener;
    }

    public AppEventsLogger getFbLogger() {
        return logger;
    }

    public String getAiHelpAppId() {
        return aiHelpAppId;
    }

    public DataStore setAiHelpAppId(String aiHelpAppId) {
        this.aiHelpAppId = aiHelpAppId;
        return this;
    }

    public String getAiHelpAppkey() {
        return aiHelpAppkey;
    }

    public DataStore setAiHelpAppkey(String aiHelpAppkey) {
        this.aiHelpAppkey = aiHelpAppkey;
        return this;
    }

    public DataStore setAiHelpDomain(String aiHelpDomain) {
        this.aiHelpDomain = aiHelpDomain;
        return this;
    }

    public String getAiHelpDomain() {
        return aiHelpDomain;
    }

    public GuideBean getGuideBean() {
        return guideBean;
    }

    public DataStore setGuideBean(GuideBean guideBean) {
        this.guideBean = guideBean;
        return this;
    }

    public String getOneStorePublicKey() {
        return oneStorePublicKey;
    }

    public DataStore setOneStorePublicKey(String oneStorePublicKey) {
        this.oneStorePublicKey = oneStorePublicKey;
        return this;
    }

    public CoinFirmPopBean getCoinFirmPopBean() {
        return coinFirmPopBean;
    }

    public DataStore setCoinFirmPopBean(CoinFirmPopBean coinFirmPopBean) {
        this.coinFirmPopBean = coinFirmPopBean;
        return this;
    }

    public String getPlatform() {
        return platform;
    }

    public DataStore setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    public String getPlatformId() {
        return platformId;
    }

    public DataStore setPlatformId(String platformId) {
        this.platformId = platformId;
        return this;
    }

    public CoininfoBean getCoininfoBean() {
        return coininfoBean;
    }

    public DataStore setCoininfoBean(CoininfoBean coininfoBean) {
        this.coininfoBean = coininfoBean;
        return this;
    }

    public String getAggregatepayId() {
        return aggregatepayId;
    }

    public DataStore setAggregatepayId(String aggregatepayId) {
        this.aggregatepayId = aggregatepayId;
        return this;
    }

    public String getWeChatWapPay() {
        return weChatWapPay;
    }

    public DataStore setWeChatWapPay(String weChatWapPay) {
        this.weChatWapPay = weChatWapPay;
        return this;
    }

    public String getSandBoxMode() {
        return sandBoxMode;
    }

    public DataStore setSandBoxMode(String sandBoxMode) {
        this.sandBoxMode = sandBoxMode;
        return this;
    }

    public String getRequsturl() {
        return requsturl;
    }

    public DataStore setRequsturl(String requsturl) {
        this.requsturl = requsturl;
        return this;
    }

    public PayListener getPayListener() {
        return payListener;
    }

    /**
     * Also returns void and cannot be chained; the pay listener survives clearData.
     */
    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    public EightdRoughtProductData getProductData() {
        return productData;
    }

    public DataStore setProductData(EightdRoughtProductData productData) {
        this.productData = productData;
        return this;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public DataStore setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Returns the store for chaining. ActivateCallback calls it with false during its one-time
     * token wipe.
     */
    public DataStore setLogin(boolean login) {
        isLogin = login;
        return this;

    }

    public AndroidCommentBean getAndroidCommentBean() {
        return androidCommentBean;
    }

    /**
     * Returns void; clearData sets this bean back to null.
     */
    public void setAndroidCommentBean(AndroidCommentBean androidCommentBean) {
        this.androidCommentBean = androidCommentBean;
    }

    public SdkrpcgBean getSdkrpcgBean() {
        return sdkrpcgBean;
    }

    public DataStore setSdkrpcgBean(SdkrpcgBean sdkrpcgBean) {
        this.sdkrpcgBean = sdkrpcgBean;
        return this;
    }

    public FloatAccountChangeListner getmFloatAccountChangeListner() {
        return mFloatAccountChangeListner;
    }

    /**
     * The stored listener is set to null by clearData.
     */
    public DataStore setFloatAccountChangeListener(FloatAccountChangeListner mFloatAccountChangeListner) {
        this.mFloatAccountChangeListner = mFloatAccountChangeListner;
        return this;
    }

    public UserInfo.DataBean getUserInfo() {
        return userInfo;
    }

    public DataStore setUserInfo(UserInfo.DataBean userInfo) {
        this.userInfo = userInfo;
        return this;
    }


    /**
     * Null until setAuth is called, and null again after clearData.
     */
    public FirebaseAuth getmAuth() {
        return mAuth;
    }

    public DataStore setAuth(FirebaseAuth mAuth) {
        this.mAuth = mAuth;
        return this;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    /**
     * After clearData the getter returns an empty string rather than null.
     */
    public DataStore setGoogleClientId(String googleClientId) {
        this.googleClientId = googleClientId;
        return this;
    }

    public String getGoogleAdId() {
        return googleAdId;
    }

    public DataStore setGoogleAdId(String googleAdId) {
        this.googleAdId = googleAdId;
        return this;
    }

    public String getNaverClientId() {
        return naverClientId;
    }

    public DataStore setNaverClientId(String naverClientId) {
        this.naverClientId = naverClientId;
        return this;
    }

    public String getNaverClientSecret() {
        return naverClientSecret;
    }

    public DataStore setNaverClientSecret(String naverClientSecret) {
        this.naverClientSecret = naverClientSecret;
        return this;
    }

    public String getNaverClientName() {
        return naverClientName;
    }

    public DataStore setNaverClientName(String naverClientName) {
        this.naverClientName = naverClientName;
        return this;
    }

    public EightdRoughtGameParams getGameParams() {
        return gameParams;
    }

    public DataStore setGameParams(EightdRoughtGameParams gameParams) {
        this.gameParams = gameParams;
        return this;
    }

    public Context getContext() {
        return context;
    }

    /**
     * clearData drops this reference by setting it to null.
     */
    public DataStore setContext(Context context) {
        this.context = context;
        return this;
    }

    public boolean getShowLog() {
        return showLog;
    }

    public DataStore setShowLog(boolean showLog) {
        this.showLog = showLog;
        return this;
    }

    public CosumerData getCosumerData() {
        return cosumerData;
    }

    public DataStore setCosumerData(CosumerData cosumerData) {
        this.cosumerData = cosumerData;
        return this;
    }

    /**
     * Returns an empty string after clearData.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public DataStore setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Returns void, and the order id is left untouched by clearData, as is the developer payload
     * below.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public int getFirstPay() {
        return firstPay;
    }

    /**
     * Returns void, like the order, payload and price setters.
     */
    public void setFirstPay(int firstPay) {
        this.firstPay = firstPay;
    }

    public String getProduct_id() {
        return product_id;
    }

    public DataStore setProduct_id(String product_id) {
        this.product_id = product_id;
        return this;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getProduct_price() {
        return product_price;
    }

    /**
     * Stores the reference as given. ActivateCallback and ActiveCallback pass the DataBean from
     * each parsed response here, replacing the initial empty one.
     */
    public DataStore setUrlData(ActiveUrlInfo.DataBean urlData) {
        UrlData = urlData;
        return this;
    }

    /**
     * The activation callbacks read version_update from this right after storing it; it returns
     * null after clearData until the next activation response.
     */
    public ActiveUrlInfo.DataBean getUrlData() {
        return UrlData;
    }

    public EightdRoughtGiftInfo getGiftInfo() {
        return giftInfo;
    }

    /**
     * GiftInfoCallback stores the parsed gift response here and reads pop_times back from it in
     * the same method.
     */
    public DataStore setGiftInfo(EightdRoughtGiftInfo giftInfo) {
        this.giftInfo = giftInfo;
        return this;
    }

    public EightdRoughtServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public DataStore setServiceInfo(EightdRoughtServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
        return this;
    }

    public DataStore setAfDevKey(String afDevKey) {
        this.afDevKey = afDevKey;
        return this;
    }

    /**
     * Called by the activation callbacks only when getFbLogger returns null, so one logger is
     * reused until clearData.
     */
    public DataStore setFbLogger(AppEventsLogger logger) {
        this.logger = logger;
        return this;
    }

    public BindMobileBean getBindMobileBean() {
        return bindMobileBean;

    }

    public DataStore setBindMobileBean(BindMobileBean bindMobileBean) {
        this.bindMobileBean = bindMobileBean;
        return this;
    }


    /**
     * Resets login, device, game params, URL data, context, user, product, auth, the float account
     * listener, Facebook logger, consumer data, platformId, aggregatepayId, sandBoxMode,
     * weChatWapPay, gift info, product id, guide, bind-mobile and comment beans. These are left as
     * they were: Naver and AiHelp settings, googleAdId, showLog, order id, payload, price, coin
     * info, coin popup, pay and login listeners, platform, request URL, service info, sdkrpcg
     * bean, OneStore key and firstPay.
     */
    public void clearData() {
        isLogin = false;
        deviceInfo = null;
        gameParams = null;
        // After this, getUrlData returns null rather than the empty DataBean the field starts
        // with.
        UrlData = null;
        context = null;
        userInfo = null;
        productData = null;
        mAuth = null;
        mFloatAccountChangeListner = null;
        // These three string fields become empty strings, not null.
        afDevKey = "";
        googleClientId = "";
        // The next activation response builds a fresh logger, because the callbacks create one
        // whenever this is null.
        logger = null;
        cosumerData = null;
        baseUrl = "";
        platformId = null;
        aggregatepayId = null;
        sandBoxMode = null;
        weChatWapPay = null;
        giftInfo = null;
        product_id = null;
        guideBean = null;
        bindMobileBean = null;
        androidCommentBean = null;
    }
}
