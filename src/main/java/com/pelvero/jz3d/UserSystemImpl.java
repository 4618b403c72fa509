/*
 * Connects the game's Unity layer to a third-party account, payment and analytics SDK wrapped by
 * BaseChildApi, and reports results back through UnityMessageSender. initSDK must run first: it
 * builds baseChildApi and starts activation, and a successful activation sets mInited and sends
 * OnInit. login is ignored until then. A successful login sends OnLogin with the user id and
 * session token, and a logout or a floating-window account switch hides the SDK overlays and sends
 * OnLogout. purchase and extraAPI parse JSON strings from the game into SDK data objects for
 * payment, role reporting and event tracking.
 */
package com.pelvero.jz3d;

import android.util.Log;

import com.landenia.sdk.BaseChildApi;
import com.common.lib.AnalyticsUtils;
import com.common.lib.eightdroughtentity.CosumerData;
import com.common.lib.eightdroughtentity.EightdRoughtRoleInfo;
import com.common.lib.eightdroughtentity.EightdRoughtServiceInfo;
import com.common.lib.eightdroughtentity.UserInfo;
import com.common.lib.eightdroughtlistener.ActiveListener;
import com.common.lib.eightdroughtlistener.AppLoginListener;
import com.common.lib.eightdroughtlistener.FloatAccountChangeListner;
import com.common.lib.eightdroughtlistener.LogoutListener;
import com.common.lib.eightdroughtlistener.PayListener;
import com.common.lib.eightdroughtlistener.ServiceLoginListener;
import com.common.lib.eightdroughtlistener.SubmitRoleinfoListener;
import com.common.lib.eightdroughtutils.FastJson;
import com.pelvero.jz3d.usersystem.UserSystemBase;
import com.pelvero.jz3d.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSystemImpl  extends UserSystemBase {
    /**
     * Stays null until initSDK runs, and almost every method below dereferences it, so initSDK has
     * to come before them.
     */
    BaseChildApi baseChildApi;

    private static UserSystemImpl sInstance = null;
    /**
     * Creates the single instance on the first call and returns that same instance on every later
     * call.
     */
    public static UserSystemImpl getInstance()
    {
        if(null == sInstance)
        {
            sInstance = new UserSystemImpl();
        }

        return sInstance;
    }

    //悬浮窗切换账号回调
    private FloatAccountChangeListner mAccountChangeListener = new FloatAccountChangeListner() {
        // A successful account switch from the floating window is turned into a full logout, so
        // the game gets OnLogout and goes back through its own login flow.
        @Override
        public void onsuccess() {//登录或点击切换账号并执行登录成功以后的回调
            logout();
        }

        @Override
        public void onfailed() {//失败或取消不作处理
        }
    };

    //登出回调监听
    private LogoutListener mAppLogoutListener = new LogoutListener() {
        @Override
        public void onLogoutSuccess() {
            baseChildApi.eightdroughthideFloatView(mActivity);
            baseChildApi.eightdroughthideGigtBag(mActivity);
            UnityMessageSender.sendToSdk("OnLogout", "");
        }

        @Override
        public void onLogoutFailed(String s) {
        }
    };

    //初始化接口
    @Override
    public void initSDK(GYBaseActivity activity) {
        // Runs the base initialization before any BaseChildApi work; the inherited mActivity is
        // passed to the constructor below.
        super.initSDK(activity);

//		支付前先初始化Google支付。数据分析SDK初始化。
        baseChildApi = new BaseChildApi(mActivity);

        // initSuccess is the only place in this class that sets mInited. initError does nothing,
        // so if activation fails, login stays disabled and Unity never receives OnInit.
        ActiveListener activeListener = new ActiveListener() {
            @Override
            public void initSuccess(int i) {
                mInited = true;
                UnityMessageSender.sendToSdk("OnInit", "");
            }

            @Override
            public void initError() {
            }
        };
        // Calls activation first, then the Google payment setup, then registers the
        // floating-window account-change listener.
        baseChildApi.eightdroughtactive(activeListener, mActivity);
        baseChildApi.initGooglePay(mActivity);
        //设置切换账号监听器
        baseChildApi.eightdroughtsetOnFloatAccountChangeListener(mAccountChangeListener);
    }

    //登陆接口
    @Override
    public void login() {
        // Returns without notifying Unity, so a login request made before activation succeeds is
        // lost and must be repeated after OnInit.
        if(false == mInited)
        {
            return;
        }

        // The outcome arrives asynchronously in mApploginListener: success, failure or cancel.
        baseChildApi.eightdroughtcheckIsLogin(mActivity,mApploginListener);
    }

    //登出接口
    @Override
    public void logout() {
        LogUtil.LOGD("logout");
        // On success it hides the floating view and gift bag, then sends OnLogout with an empty
        // payload. A failed logout is ignored, and Unity hears nothing.
        baseChildApi.logout(new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                baseChildApi.eightdroughthideFloatView(mActivity);
                baseChildApi.eightdroughthideGigtBag(mActivity);
                UnityMessageSender.sendToSdk("OnLogout", "");
            }

            @Override
            public void onLogoutFailed(String s) {
            }
        });
    }

    //内购接口
    @Override
    public void purchase(String objStr) {
        // All seven keys must be present as strings. A missing key throws JSONException, which is
        // only printed, so no payment starts and Unity gets no reply.
        try {
            JSONObject jsonObject = new JSONObject(objStr);
            String roleId = jsonObject.getString("roleId");
            String roleName = jsonObject.getString("roleName");
            String serverId = jsonObject.getString("serverId");
            String orderId = jsonObject.getString("orderId");
            String productId = jsonObject.getString("productId");
            String productName = jsonObject.getString("productName");
            String productDesc = jsonObject.getString("productDesc");

            LogUtil.LOGD("支付参数: %s\n\n%s\n%s\n%s\n%s\n%s\n", objStr,
                    productId, roleId, roleName, serverId, orderId);
            CosumerData cosumerData = new CosumerData();
            cosumerData.setRole_id(roleId);
            cosumerData.setRole_name(roleName);
            // The server id goes into the cpsid field and the game's order id into the extension
            // field.
            cosumerData.setCpsid(serverId);
            cosumerData.setExtension(orderId);
            // All three payment callbacks are empty, so no purchase result is reported to Unity
            // from here.
            baseChildApi.eightdroughtsdkPay(mActivity, productId, cosumerData, new PayListener() {
                @Override
                public void firstPaySuccess() {
                }

                @Override
                public void payerror() {
                }

                @Override
                public void paysuccess(double v) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void extraAPI(int flag, String param){
        LogUtil.LOGD("flag: %d, msg:%s", flag, param);
        // Flag 2011 passes the event name to baseChildApi.adjustSubimt, flag 2000 sends it to
        // Firebase through AnalyticsUtils, and flags 100–102 report role data. Any other flag is
        // only logged.
        switch(flag) {
            case 2011:
                JSONObject dataJson = null;
                try {
                    dataJson = new JSONObject(param);
                    String eventName = dataJson.getString("event");
                    baseChildApi.adjustSubimt(eventName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2000:
                try {
                    JSONObject eventJson = new JSONObject(param);


                    String eventStr = eventJson.getString("event");

                    AnalyticsUtils.getInstance().firebaseSubmit(mActivity, eventStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 100:
            case 101:
            case 102:
                try {
                    // All ten keys must be present. A single missing key aborts both the
                    // server-login and role reports for this call.
                    JSONObject roleJson = new JSONObject(param);
                    // The server id is read from the key "uServerId", while the other fields use
                    // their plain names.
                    String serverId = roleJson.getString("uServerId");
                    String serverName = roleJson.getString("serverName");
                    String roleId = roleJson.getString("roleId");
                    String roleName = roleJson.getString("roleName");
                    String roleLevel = roleJson.getString("roleLevel");
                    String vipLevel = roleJson.getString("vipLevel");
                    String roleCreateTime = roleJson.getString("roleCreateTime");
                    String currentTime = roleJson.getString("serverTime");
                    String remainGold = roleJson.getString("remainGold");
                    String remainGoldBind = roleJson.getString("remainGoldBind");

                    // Only flag 101 sends a server-login report. For example, flag 102 skips this
                    // branch and takes the role-info branch below, just as flag 100 does.
                    if(flag == 101) {
                        EightdRoughtServiceInfo eightdRoughtServiceInfo = new EightdRoughtServiceInfo();
                        eightdRoughtServiceInfo.setSid(serverId);
                        eightdRoughtServiceInfo.setRole_name(roleName);
                        eightdRoughtServiceInfo.setRole_level(roleLevel);
                        eightdRoughtServiceInfo.setRole_id(roleId);

                        baseChildApi.eightdroughtservicelogin(mActivity, eightdRoughtServiceInfo, new ServiceLoginListener() {
                            @Override
                            public void serviceloginsucces() {
                                LogUtil.LOGD("serviceloginsucces: 区服登录数据上报成功");
                            }

                            @Override
                            public void serviceloginerror() {
                                LogUtil.LOGD("serviceloginsucces: 区服登录数据上报失败");
                            }
                        });
                    }

                    if(flag == 100 || flag == 102){
                        EightdRoughtRoleInfo eightdRoughtRoleInfo = new EightdRoughtRoleInfo();
                        eightdRoughtRoleInfo.setSid(serverId);
                        eightdRoughtRoleInfo.setRole_name(roleName);
                        eightdRoughtRoleInfo.setRole_level(roleLevel);
                        eightdRoughtRoleInfo.setRole_id(roleId);
                        baseChildApi.eightdroughtsubmitRoleInfo(mActivity, eightdRoughtRoleInfo, new SubmitRoleinfoListener() {
                            @Override
                            public void submitRoleinfoSuccess() {
                                LogUtil.LOGD("eightdroughtsubmitRoleInfo:  数据上报成功");
                            }

                            @Override
                            public void submitRoleinfoerror() {
                                LogUtil.LOGD("eightdroughtsubmitRoleInfo:  数据上报失败");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    //登陆回调监听
    private AppLoginListener mApploginListener = new AppLoginListener() {
        // Shows the floating view and gift bag, then sends Unity a JSON object of the form
        // {"url_type":"gyLogin","phpReqParams":{"user_id":…,"session_id":…}}.
        @Override
        public void onLoginSuccess(String data, int code, int ball_switch) {
            // 返回数据含会话令牌,不写入日志
            Log.d("unity", "onLoginSuccess: data received");
            Log.d("unity", "onLoginSuccess: code --> " + code);
            Log.d("unity", "onLoginSuccess: ball_switch --> " + ball_switch);

            baseChildApi.eightdroughtshowFloatView(mActivity);
            baseChildApi.eightdroughtshowGigtBag(mActivity);

            String jsonStr = "";

            JSONObject resultJson = new JSONObject();
            try {
                resultJson.put("url_type", "gyLogin");

                JSONObject jsonObject = new JSONObject();

                // The raw SDK response is parsed into UserInfo, and the user id and token are read
                // from its nested data object.
                UserInfo userInfo = FastJson.pareseObject(data, UserInfo.class);

                jsonObject.put("user_id", userInfo.getData().getId());
                jsonObject.put("session_id", userInfo.getData().getToken());
                resultJson.put("phpReqParams", jsonObject);


                jsonStr = resultJson.toString();
            } catch (JSONException e) {
                // On a JSON error Unity still receives OnLogin, but with an empty string, which
                // the game side has to treat as a failed login.
                jsonStr = "";
                LogUtil.LOGD("json异常,登陆失败!!");
                e.printStackTrace();
            }

            UnityMessageSender.sendToSdk("OnLogin", jsonStr);
        }

        @Override
        public void onLoginFailed(int i, String s) {
            // Both failure and cancel are only logged; no message reaches Unity for either case.
            LogUtil.LOGD("登录失败--->" ,s);
        }

        @Override
        public void onLogincancel() {
            LogUtil.LOGD("onLogincancel:--->取消登录");
        }
    };

    @Override
    public void exitGame() {
        baseChildApi.eightdroughtexit(mActivity);
    }

    /**
     * Has no override marker, so it runs only when the host calls it directly. It releases the SDK
     * held in baseChildApi.
     */
    public void onDestroy() {
        baseChildApi.destroySDK();
    }

    @Override
    public String getChannel() {
        // This implementation reports no channel, and getChannelVar returns an empty string
        // whatever name it is given.
        return "";
    }
    @Override
    public String getChannelVar(int name) {return "";}



}
