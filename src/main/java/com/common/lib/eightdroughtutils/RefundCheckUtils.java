/*
 * Asks the server whether to show the refund screen for the signed-in user, then opens it at once,
 * after a delay, or both, as the reply directs. The parsed reply is kept in DataStore. The delayed
 * opening checks again that a user token is still present before it starts the screen.
 */
package com.common.lib.eightdroughtutils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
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

public class RefundCheckUtils {

    /**
     * 检查退款
     *
     * @param context
     * @param token
     * @param user_id
     */
    public static void checkRefundPopup(final Context context, final String token, String user_id) {
        // Both the passed token and the token held in DataStore must be non-empty, otherwise no
        // request is sent.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(DataStore.getInstance().getUserInfo().getToken())) {
            return;
        }
        final Map params = WebUrlBuilder.buildCommonParams();
        params.put("token", token);
        params.put("user_id", user_id);
        params.put("is_delayed_check", "0");
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_SDK_RPCG, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int failureCode, String errorReason) {
                Log.e("请求结果", errorReason);
                ToastUtil.showToast(context);
            }

            @Override
            public void onResponseData(String response) {
                Log.e("SdkrPCgUtils", "请求返回 SdkrPCgUtils response   --- >" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    if (code == 1) {
                        Gson gson = new Gson();
                        SdkrpcgBean sdkrpcgBean = gson.fromJson(response, SdkrpcgBean.class);
                        DataStore.getInstance().setSdkrpcgBean(sdkrpcgBean);
                        final int keep_pop_ss = sdkrpcgBean.getData().getKeep_pop_ss();
                        int is_show = sdkrpcgBean.getData().getIs_show();
                        // keep_pop_se is in seconds and is turned into milliseconds just below, so
                        // 30 becomes a 30000 ms delay. Values above 2147483 exceed the int range
                        // once multiplied.
                        final int keep_pop_se = sdkrpcgBean.getData().getKeep_pop_se();
                        final int keep_pop_num = sdkrpcgBean.getData().getKeep_pop_num();
                        //毫秒
                        final int time = keep_pop_se * 1000;
                        final int lg_pop_ss = sdkrpcgBean.getData().getLg_pop_ss();
                        if (is_show == 1) {
                            // The immediate opening depends only on lg_pop_ss and is independent
                            // of the delayed one, so both can fire.
                            if (lg_pop_ss == 1) {
                                RefundActivity.startRefundActivity((Activity) context);
                            }

                            // keep_pop_num only has to be positive; one delayed opening is posted
                            // whatever its size.
                            if (1 == keep_pop_ss && keep_pop_num > 0 && keep_pop_se > 0) {
                                // new Handler() binds to the Looper of the thread running this
                                // callback, and the runnable later runs on that thread.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The user may have signed out during the delay, so the
                                        // stored user info and token are checked again when the
                                        // runnable runs.
                                        if (DataStore.getInstance().getUserInfo() == null
                                                || TextUtils.isEmpty(DataStore.getInstance().getUserInfo().getToken())) {
                                            return;
                                        }
                                        RefundActivity.startRefundActivity((Activity) context);
                                    }
                                }, time);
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
