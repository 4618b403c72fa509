/*
 * Handles the server reply to a gift-pack info request and decides whether to show the gift popup.
 * On failure it logs the reply and shows a failure toast. On code 1 it parses the reply, stores it
 * in DataStore, and copies the code and tips into the shared gift-info bean. It then compares the
 * "giftcode" preference counter with pop_times to decide whether to show the popup. When shown,
 * the popup gets a delayed GiftPopupDelayTask.
 */
package com.common.lib;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.common.lib.eightdroughtentity.EightdRoughtGiftInfo;
import com.common.lib.eightdroughtentity.EightdRoughtSdkBeanGiftInfo;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtutils.FastJson;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtwidget.giftbagwidget.EightdRoughtRoundWindowManager;

import org.json.JSONException;
import org.json.JSONObject;

class GiftInfoCallback extends EightdRoughtCallBackUtil.CallBackStringWarp {
    /**
     * Used as the context for the toast, the preferences and the popup window.
     */
    final Activity activity;

    GiftInfoCallback(BaseCommonApi api, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailureData(int code, String data) {
        L.e("请求结果", data);
        ToastUtil.showFailure(activity);
    }

    @Override
    public void onResponseData(String response) {
        L.e("请求结果GiftBagUtils  response--  >  ", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");

            // A missing code reads as 0 through optInt, so any reply without code 1 changes
            // nothing.
            if (1 == code) {
                EightdRoughtGiftInfo eightdRoughtGiftInfo = FastJson.pareseObject(response, EightdRoughtGiftInfo.class);
                DataStore.getInstance().setGiftInfo(eightdRoughtGiftInfo);
                EightdRoughtSdkBeanGiftInfo.getInstance().setComment_code(eightdRoughtGiftInfo.getData().getCode());
                EightdRoughtSdkBeanGiftInfo.getInstance().setComment_remark(eightdRoughtGiftInfo.getData().getTips());

                // A clear flag of "1" resets the counter before it is read, so the popup can show
                // again.
                if (("1").equals(eightdRoughtGiftInfo.getData().getClear())) {
                    SharedPreferenceUtil.savePreference(activity, "giftcode", 0);
                }

                // The "giftcode" preference holds the count of times the popup has been shown, read
                // back as an int with default 0.
                int shownCount = (int) SharedPreferenceUtil.getPreference(activity, "giftcode", 0);
                Log.e("BaseCommonApi", "onResponseData: giftcode  --- >" + shownCount);
                Log.e("BaseCommonApi", "onResponseData: giftInfo.getData().getIs_show()  ----   >  " + eightdRoughtGiftInfo.getData().getIs_show());

                // Reads the object stored just above; a non-numeric pop_times throws
                // NumberFormatException, which leaves this method.
                int popTimes = Integer.valueOf(DataStore.getInstance().getGiftInfo().getData().getPop_times());
                //显示礼品包弹窗且没有达到最大值显示礼品包
                if (eightdRoughtGiftInfo.getData().getIs_show().equals("1") && shownCount < popTimes) {
                    Log.e("BaseCommonApi", "onResponseData: 显示");
                    EightdRoughtRoundWindowManager.getInstance().showView(activity);

                    int afterHide = Integer.valueOf(eightdRoughtGiftInfo.getData().getAfter_hide());
                    // after_hide is in seconds, so "5" becomes 5000 ms.
                    int afterHideMillis = afterHide * 1000;

                    // The no-argument Handler binds to the calling thread's Looper, so this must
                    // run on a thread that has one.
                    new Handler().postDelayed(new GiftPopupDelayTask(this), afterHideMillis);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
