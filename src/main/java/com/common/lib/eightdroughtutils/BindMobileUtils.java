/*
 * Asks the server whether to prompt the user to bind a phone number and, when told to, opens the
 * bind screen from the response callback. The request carries the shared common parameters plus
 * the token. The parsed reply is stored in DataStore for other code to read. A counter kept in
 * shared preferences limits how many times the screen opens.
 */
package com.common.lib.eightdroughtutils;

import android.app.Activity;
import android.content.Context;

import com.common.lib.DataStore;
import com.common.lib.eightdroughtentity.BindMobileBean;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtsdk.CheckBindPhoneActivity;
import com.common.lib.eightdroughtsdk.Constant;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMobileUtils {



    /**
     * The context is cast to Activity before the screen starts, so callers must pass an Activity.
     * The method returns at once, and all of its work happens in the callback.
     */
    public static void checkBindMobilePopup(final String token, final Context context) {
        Map params = WebUrlBuilder.buildCommonParams();
        params.put("build", "0");
        params.put("token", token);
        EightdRoughtUrlHttpUtil.get(Constant.DATA_SDK_GETBINDMOBILEPOPUPCONF, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int failureCode, String errorReason) {
                Logger.error("请求结果", errorReason);
                ToastUtil.showToast(context);
            }

            @Override
            public void onResponseData(String response) {
                Logger.error("请求返回 BindMobileUtils response   --- >",response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    String msg = json.optString("msg");
                    // Any code other than 1 ends the callback with nothing stored and no screen
                    // shown.
                    if (code == 1) {
                        Gson gson = new Gson();
                        BindMobileBean bindMobileBean = gson.fromJson(response, BindMobileBean.class);
                        DataStore.getInstance().setBindMobileBean(bindMobileBean);
                        int is_show = bindMobileBean.getData().getIs_show();
                        bindMobileBean.getData().getState();
                        int state = bindMobileBean.getData().getState();
                        int is_bindmobile = bindMobileBean.getData().getIs_bindmobile();
                        if (is_show == 1) {
                            if (state == 0) {
                                // "bindmobilecode" counts how many times this screen has been opened.
                                // Once the count is above the server value, the method returns
                                // before the start.
                                int shownCount = (int) SharedPreferenceUtil.getPreference(context, "bindmobilecode", 0);
                                // The screen still opens when the count equals is_bindmobile, so
                                // it can open is_bindmobile + 1 times. With is_bindmobile 2 it
                                // opens at counts 0, 1 and 2, and returns at 3.
                                if (shownCount > is_bindmobile){
                                    return;
                                }
                                CheckBindPhoneActivity.start((Activity) context);
                                ++shownCount;
                                SharedPreferenceUtil.savePreference(context, "bindmobilecode", shownCount);
                            } else {
                                // For any state other than 0 the counter is reset first, so the
                                // read below yields 0. The screen then opens unless is_bindmobile
                                // is negative, and the counter is left at 1.
                                SharedPreferenceUtil.savePreference(context, "bindmobilecode", 0);
                                int shownCount = (int) SharedPreferenceUtil.getPreference(context, "bindmobilecode", 0);
                                if (shownCount > is_bindmobile){
                                    return ;
                                }
                                CheckBindPhoneActivity.start((Activity) context);
                                shownCount = shownCount + 1;
                                SharedPreferenceUtil.savePreference(context, "bindmobilecode", shownCount);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }
}
