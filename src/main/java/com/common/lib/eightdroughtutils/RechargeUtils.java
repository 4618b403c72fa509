/*
 * Fetches the user's recharge total from the server and reports that total plus the amount of the
 * current trade to the analytics helper.
 */
package com.common.lib.eightdroughtutils;

import android.content.Context;

import com.common.lib.AnalyticsUtils;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtsdk.Constant;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeUtils {

    public static void reportTotalRecharge(String token, final String tradeAmount, final Context context) {
        Map params = WebUrlBuilder.buildCommonParams();
        params.put("token", token);
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_GETMYRECHARGE, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int failureCode, String errorReason) {
                Logger.error("code=" + failureCode + "errorMessage" + errorReason);
            }

            @Override
            public void onResponseData(String response) {
                Logger.error("请求返回", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws JSONException when code is missing or not numeric, and the
                    // catch below absorbs it.
                    int code = jsonObject.getInt("code");
                    // A null tradeAmount skips the report entirely.
                    if (code == 1 && tradeAmount != null) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // optDouble yields NaN when total is absent or not a number, and that NaN
                        // then carries into the reported sum.
                        Double total = data.optDouble("total");
                        // Double.valueOf throws NumberFormatException on a non-numeric amount, and
                        // that exception is caught below.
                        Double aDouble = Double.valueOf(tradeAmount);
                        // The reported value is the server total plus this trade: a total of 50.0
                        // and a tradeAmount of "30" report 80.0.
                        AnalyticsUtils.getInstance().total_purchase(context, total+aDouble);

                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
