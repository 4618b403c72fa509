/*
 * Handles the switch request that follows activation. A response is only logged. A failure
 * increments label on the BaseCommonApi and schedules SwitchRetryTask one second later while label
 * stays below 3. The activation callbacks increment the same label, so their failures also use up
 * retries here.
 */
package com.common.lib;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtutils.L;

class SwitchCallback extends EightdRoughtCallBackUtil.CallBackStringWarp {
    final BaseCommonApi api;
    final Activity activity;

    SwitchCallback(BaseCommonApi api, Activity activity) {
        this.api = api;
        this.activity = activity;
    }

    @Override
    public void onFailureData(int code, String data) {
        L.e("请求返回", data);
        api.label = api.label + 1;

        if (api.label < 3) {
            new Handler().postDelayed(new SwitchRetryTask(this), 1 * 1000);
        }
    }

    @Override
    public void onResponseData(String response) {
        Log.e("BaseCommonApi", "onResponseData:response-- >  " + response);
    }
}
