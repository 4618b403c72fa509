/*
 * Posts the common parameters with a stored token, a user id and is_delayed_check set to "1". It
 * keeps the parsed SdkrpcgBean in the DataStore singleton and starts RefundActivity at once when
 * the reply allows it. Unlike the check in RefundCheckUtils, it schedules nothing and looks only
 * at the is_show and keep_pop_ss flags.
 */
package com.common.lib.eightdroughtutils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.lib.DataStore;
import com.common.lib.eightdroughtentity.SdkrpcgBean;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtsdk.Constant;
import com.common.lib.eightdroughtsdk.RefundActivity;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DelayedRefundUtils {
  public static void checkDelayedRefundPopup(final Context context, String user_id) {
      Log.e("Timeutils", "getrPCg: ");
      // The token comes from the shared preference "token", not from a parameter; an empty
      // preference or an empty token on the DataStore user info ends the method before any request
      // is sent.
      final String token = (String) SharedPreferenceUtil.getPreference(context, "token", "");
      if (TextUtils.isEmpty(token) || TextUtils.isEmpty(DataStore.getInstance().getUserInfo().getToken())) {
            return;
        }

        final Map params = WebUrlBuilder.buildCommonParams();
        params.put("token", token);
        params.put("user_id", user_id);
        params.put("is_delayed_check", "1");
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_SDK_RPCG, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int failureCode, String errorReason) {
                Log.e("请求结果", errorReason);
                ToastUtil.showToast(context);
            }

            @Override
            public void onResponseData(String response) {
                Log.e("Timeutils", "请求返回 SdkrPCgUtils response   --- >" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    // A code other than 1 is ignored; a body that is not JSON is only printed by
                    // the catch below.
                    if (code == 1) {
                        Gson gson = new Gson();
                        SdkrpcgBean sdkrpcgBean = gson.fromJson(response, SdkrpcgBean.class);
                        DataStore.getInstance().setSdkrpcgBean(sdkrpcgBean);
                        final int keep_pop_ss = sdkrpcgBean.getData().getKeep_pop_ss();
                        int is_show = sdkrpcgBean.getData().getIs_show();
                        sdkrpcgBean.getData().getKeep_pop_se();
                        sdkrpcgBean.getData().getKeep_pop_num();
                        sdkrpcgBean.getData().getLg_pop_ss();
                        // Both flags must equal 1; for example is_show 1 with keep_pop_ss 0 stores
                        // the bean but opens nothing. context must be an Activity for this cast.
                        if (is_show == 1) {
                            if(keep_pop_ss == 1) {
                                RefundActivity.startRefundActivity((Activity) context);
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
