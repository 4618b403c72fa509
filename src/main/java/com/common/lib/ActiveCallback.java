/*
 * Handles the response to the value-based activation request: it parses the response into
 * DataStore, creates the shared Facebook logger if there is none, tells the listener whether code
 * was 1 and logs the activated-app event. Failures increment label on the BaseCommonApi and retry
 * through ActiveRetryTask after one second while label stays below 3. Unlike ActivateCallback, it
 * neither wipes a saved login nor sends the switch request.
 */
package com.common.lib;

import android.os.Handler;

import com.common.lib.eightdroughtentity.ActiveUrlInfo;
import com.common.lib.eightdroughtlistener.ActiveListener;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtutils.FastJson;
import com.common.lib.eightdroughtutils.L;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

class ActiveCallback extends EightdRoughtCallBackUtil.CallBackStringWarp {
    final BaseCommonApi api;
    final ActiveListener listener;
    /**
     * Kept so that the retry re-sends the request with the same value.
     */
    final String value;

    ActiveCallback(BaseCommonApi api, ActiveListener listener, String value) {
        this.api = api;
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onFailureData(int code, String data) {
        L.e("请求返回", data);
        listener.initError();
        api.label = api.label + 1;
        if (api.label < 3) {
            new Handler().postDelayed(new ActiveRetryTask(this), 1 * 1000);
        }
    }

    @Override
    public void onResponseData(String response) {
        if (response != null) {
            L.e("请求返回激活   --- > ", response);
            ActiveUrlInfo activeUrlInfo = FastJson.pareseObject(response, ActiveUrlInfo.class);
            DataStore.getInstance().setUrlData(activeUrlInfo.getData());
            if (DataStore.getInstance().getFbLogger() == null) {
                AppEventsLogger logger = AppEventsLogger.newLogger(api.mContext);
                DataStore.getInstance().setFbLogger(logger);
            }
            if (activeUrlInfo.getCode() == 1) {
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
