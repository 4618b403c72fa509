/*
 * Holds the server endpoint addresses as mutable static strings built from one base address. The
 * static block fills them from the default base when the class loads. setBaseUrl rebuilds every
 * one, so code should read the fields after the base is set rather than keep copies made earlier.
 */
package com.common.lib.eightdroughtsdk;

/**
 * 服务器接口地址。都在 BASE_URL 之下：BaseCommonApi.initData 用配置的地址调用 setBaseUrl。
 */
public class Constant {

    /**
     * Overwritten by setBaseUrl along with all the derived addresses.
     */
    public static String BASE_URL = "https://api.eightdrought.invalid";

    // 账号
    public static String DATA_SDK_LOGIN;
    public static String DATA_SDK_REGISTER;
    public static String DATA_GENERATE_VCODE;
    public static String DATA_SDK_GETNAMEBYDEVICE;
    public static String DATA_SDK_CHANGEPWDBEFORELOGIN;
    public static String DATA_SDK_GETUSERSTAUS;
    public static String DATA_SDK_FINDPSWSENDEMAIL;
    public static String DATA_SDK_USER_RESETPWD;
    public static String DATA_SDK_CHECKTOKEN;
    public static String DATA_SDK_THIRDLOGIN;

    // 绑定
    public static String DATA_SEND_EMAIL_VCODE;
    public static String DATA_BIND_EMAIL;
    public static String DATA_SDK_GET_BIND_STATUS;
    public static String DATA_SDK_BINDTHIRDUSER;
    public static String DATA_SDK_PLATFORM_BIND;
    public static String DATA_SDK_BINDMOBILE;
    public static String DATA_SENDMSG;
    public static String DATA_SDK_GETCODENUMBER;
    public static String DATA_SDK_GETBINDMOBILEPOPUPCONF;

    // 激活和游戏数据
    public static String DATA_SDK_ACTIVE;
    public static String DATA_SDK_SWITCH;
    public static String DATA_SDK_GIFTINFO;
    public static String DATA_SDK_SERVICELOGIN;
    public static String DATA_SDK_SUBMITROLE;

    // 登录后
    public static String DATA_SDK_ANDROID_COMMENT;
    public static String DATA_SDK_SDK_RPCG;
    public static String DATA_SDK_GETCOMMENTGIFTACT;
    public static String DATA_SDK_FIREBASE_UPPUSHDATA;
    public static String DATA_SDK_GETMYRECHARGE;

    // 支付和网页
    public static String DATA_PURCHASE_ORDERCHECKPAY;
    public static String DATA_PURCHASE_GOOGLEPAYVERIFY;
    public static String DATA_SDK_PLATFORMCOIN_COINCONFIRMPAY;
    public static String WAPURL;

    static {
        // Without this block the derived fields would stay null until the first setBaseUrl call.
        setBaseUrl(BASE_URL);
    }

    public static void setBaseUrl(String baseUrl) {
        BASE_URL = baseUrl;
        DATA_SDK_LOGIN = baseUrl + "/sdk/user/login";
        DATA_SDK_REGISTER = baseUrl + "/sdk/user/register";
        DATA_GENERATE_VCODE = baseUrl + "/sdk/user/generateVcode";
        DATA_SDK_GETNAMEBYDEVICE = baseUrl + "/sdk/user/getNameByDevice";
        DATA_SDK_CHANGEPWDBEFORELOGIN = baseUrl + "/sdk/user/changePwdBeforeLogin";
        DATA_SDK_GETUSERSTAUS = baseUrl + "/sdk/user/getUserStatus";
        DATA_SDK_FINDPSWSENDEMAIL = baseUrl + "/sdk/user/findPswSendEmail";
        DATA_SDK_USER_RESETPWD = baseUrl + "/sdk/user/resetPwd";
        DATA_SDK_CHECKTOKEN = baseUrl + "/sdk/user/checkToken";
        DATA_SDK_THIRDLOGIN = baseUrl + "/sdk/user/thirdLogin";
        DATA_SEND_EMAIL_VCODE = baseUrl + "/sdk/bind/sendEmailVcode";
        DATA_BIND_EMAIL = baseUrl + "/sdk/bind/bindEmail";
        DATA_SDK_GET_BIND_STATUS = baseUrl + "/sdk/bind/getBindStatus";
        DATA_SDK_BINDTHIRDUSER = baseUrl + "/sdk/bind/bindThirdUser";
        DATA_SDK_PLATFORM_BIND = baseUrl + "/sdk/bind/platformBind";
        DATA_SDK_BINDMOBILE = baseUrl + "/sdk/bind/bindMobile";
        DATA_SENDMSG = baseUrl + "/sdk/bind/sendMsg";
        DATA_SDK_GETCODENUMBER = baseUrl + "/sdk/bind/getCodeNumber";
        DATA_SDK_GETBINDMOBILEPOPUPCONF = baseUrl + "/sdk/bind/getBindMobilePopupConf";
        DATA_SDK_ACTIVE = baseUrl + "/sdk/app/active";
        DATA_SDK_SWITCH = baseUrl + "/sdk/app/switch";
        DATA_SDK_GIFTINFO = baseUrl + "/sdk/app/giftInfo";
        DATA_SDK_SERVICELOGIN = baseUrl + "/sdk/role/serviceLogin";
        DATA_SDK_SUBMITROLE = baseUrl + "/sdk/role/submitRole";
        DATA_SDK_ANDROID_COMMENT = baseUrl + "/sdk/app/androidComment";
        DATA_SDK_SDK_RPCG = baseUrl + "/sdk/app/rpcg";
        DATA_SDK_GETCOMMENTGIFTACT = baseUrl + "/sdk/app/getCommentGiftAct";
        DATA_SDK_FIREBASE_UPPUSHDATA = baseUrl + "/sdk/app/firebaseUpPushData";
        DATA_SDK_GETMYRECHARGE = baseUrl + "/sdk/pay/getMyRecharge";
        DATA_PURCHASE_ORDERCHECKPAY = baseUrl + "/sdk/pay/orderCheckPay";
        DATA_PURCHASE_GOOGLEPAYVERIFY = baseUrl + "/sdk/pay/googlePayVerify";
        DATA_SDK_PLATFORMCOIN_COINCONFIRMPAY = baseUrl + "/sdk/pay/coinConfirmPay";
        // The only address outside /sdk: the web page under /wap.
        WAPURL = baseUrl + "/wap/index";
    }
}
