/*
 * Handles the server's reply to a Facebook bind request, reaching the menu activity through the
 * FacebookLoginCallback that created it. A failed request only shows a toast. A parsed reply shows
 * its msg and closes the menu, and code 1 also replaces the saved token with the one in data.
 */
package com.common.lib.eightdroughtsdk;

import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookBindResponseCallback extends EightdRoughtCallBackUtil.CallBackStringWarp {
    private final FacebookLoginCallback callback;

    FacebookBindResponseCallback(FacebookLoginCallback callback){
        this.callback = callback;
    }

    @Override
    public void onFailureData(int code, String msg) {
        L.e("请求结果", msg);
        ToastUtil.showToast(callback.activity.context);
    }

    @Override
    public void onResponseData(String data) {
        L.e("请求结果  facgbookBind  -- >", data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            // Every parsed code closes the menu, whereas the Google handler closes it only for
            // codes 1 and 6.
            if (code == 1) {
                JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                String token = jsonObjectData.optString("token");
                SharedPreferenceUtil.savePreference(callback.activity.context, "token", token);
                ToastUtil.showToast(callback.activity.context,msg);
            }  else {
                ToastUtil.showToast(callback.activity.context, msg);
            }
            callback.activity.finish();
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the menu stays open.
            e.printStackTrace();
        }
    }
}
