/*
 * Handles the activation response for an activity: it stores the parsed URL data in DataStore,
 * runs a one-time wipe of a saved login, sends the switch request and reports success or error to
 * the listener. Each failure increments label on the BaseCommonApi and reposts the request through
 * ActivateRetryTask after one second while label stays below 3. SwitchCallback and ActiveCallback
 * increment the same field on the api object they are given.
 */
package com.common.lib;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.common.lib.eightdroughtentity.ActiveUrlInfo;
import com.common.lib.eightdroughtlistener.ActiveListener;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtutils.FastJson;
import com.common.lib.eightdroughtutils.FloatMenuManager;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtwidget.giftbagwidget.GiftBagController;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

class ActivateCallback extends EightdRoughtCallBackUtil.CallBackStringWarp {
    final BaseCommonApi api;
    final ActiveListener listener;
    final Activity activity;

    ActivateCallback(BaseCommonApi api, ActiveListener listener, Activity activity) {
        this.api = api;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onFailureData(int code, String data) {
        L.e("请求返回", data);
        listener.initError();
        api.label = api.label + 1;
        if (api.label < 3) {
            new Handler().postDelayed(new ActivateRetryTask(this), 1 * 1000);
        }
    }

    @Override
    public void onResponseData(String response) {
        if (response != null) {
            L.e("请求返回激活   --- > ", response);
            ActiveUrlInfo activeUrlInfo = FastJson.pareseObject(response, ActiveUrlInfo.class);
            DataStore.getInstance().setUrlData(activeUrlInfo.getData());
            // The logger is created once and then reused; the logEvent call at the end of this
            // method relies on it being set.
            if (DataStore.getInstance().getFbLogger() == null) {
                AppEventsLogger logger = AppEventsLogger.newLogger(api.mContext);
                DataStore.getInstance().setFbLogger(logger);
            }
            String token = (String) SharedPreferenceUtil.getPreference(activity, "token", "");
            String tokenClear = (String) SharedPreferenceUtil.getPreference(activity, "clear", "");

            // The wipe runs only when 'clear' is empty and a token is saved; storing 'clear'
            // afterwards makes later activations skip it.
            if (TextUtils.isEmpty(tokenClear)) {
                L.e("BaseCommonApi", "onResponseData: clear -- > ");
                if (!TextUtils.isEmpty(token)) {
                    L.e("BaseCommonApi", "onResponseData: token  --- >为空");
                    //清除缓存数据
                    DataStore.getInstance().setLogin(false);
                    SharedPreferenceUtil.savePreference(activity, "token_expire", 0L);
                    SharedPreferenceUtil.savePreference(activity, "token", "");
                    SharedPreferenceUtil.savePreference(activity, "key_login_res", "");
                    //隐藏浮球
                    FloatMenuManager.getInstance().destroyFloatView();
                    //隐藏礼品包
                    GiftBagController.getInstance().hide();
                    SharedPreferenceUtil.savePreference(activity, "clear", "clear");
                }
            }
            // The switch request is sent whatever code the response carries.
            api.getSwitch(activity);
            if (activeUrlInfo.getCode() == 1) {
                // getUrlData returns the DataBean stored above, so version_update comes from this
                // response.
                listener.initSuccess(DataStore.getInstance().getUrlData().getVersion_update());
            } else {
                listener.initError();
            }
            DataStore.getInstance().getFbLogger().logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
        } else {
            listener.initError();
            L.e("请求返回", "返回空");
        }
    }
}
