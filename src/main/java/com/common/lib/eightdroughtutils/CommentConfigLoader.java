/*
 * Fetches the review-prompt configuration for a token and decides whether to open CommentActivity.
 * The parsed reply is stored in DataStore first. The is_show, is_new_user, clear and pop_times
 * fields then choose a branch. A counter under the preference key commentcode caps how many times
 * the screen is opened. For users whose is_new_user is not "0", the key number makes the first
 * qualifying call only count without showing anything. The context passed in must be an Activity,
 * because it is cast for CommentActivity.start.
 */
package com.common.lib.eightdroughtutils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.common.lib.DataStore;
import com.common.lib.eightdroughtentity.AndroidCommentBean;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtsdk.CommentActivity;
import com.common.lib.eightdroughtsdk.Constant;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentConfigLoader {

    /**
     * Nothing is returned; all effects happen asynchronously in the callback once the post
     * completes.
     */
    public static void fetchCommentConfig(Context context, String token){
        Map<String, String> params = WebUrlBuilder.buildCommonParams();
        params.put("token",token);
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_ANDROID_COMMENT, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String message) {
                L.e("请求结果",message);
                ToastUtil.showRequestFailed(context);
            }

            @Override
            public void onResponseData(String response) {
                L.e("请求返回 AndroidCommentUtils response   --- >", response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    // The message is read but not used, and non-1 codes are ignored silently.
                    jsonObject.optString("msg");
                    if (code == 1) {
                        AndroidCommentBean androidCommentBean = new Gson().fromJson(response, AndroidCommentBean.class);
                        DataStore.getInstance().setAndroidCommentBean(androidCommentBean);

                        //是否显示评论按钮
                        String is_show = androidCommentBean.getData().getIs_show();

                        //弹出次数
                        int popTimes = Integer.valueOf(androidCommentBean.getData().getPop_times());
                        //是否每次登录或重登清除弹出次数
                        String isClear = androidCommentBean.getData().getClear();
                        // Only is_show equal to "1" can lead to a prompt; any other value leaves
                        // the stored config as the only effect.
                        if (is_show.equals("1")) {
                            if ("0".equals(androidCommentBean.getData().getIs_new_user())) {
                                // With clear equal to "1", the counter is reset to 0 and read
                                // back, so the screen opens whenever pop_times is above 0. For
                                // example, with pop_times 3 it opens and the counter becomes 1;
                                // with pop_times 0 it never opens.
                                if(isClear.equals("1")){
                                    SharedPreferenceUtil.savePreference(context, "commentcode", 0);
                                    int shownCount = (int) SharedPreferenceUtil.getPreference(context, "commentcode", 0);
                                    Log.e("AndroidCommentUtils", "onResponseData: commentcode   --- >  "+shownCount);
                                    if (shownCount >= popTimes) {
                                        return;
                                    }
                                    CommentActivity.start((Activity) context);
                                    // The counter is incremented after starting the screen, so it
                                    // records openings rather than requests.
                                    SharedPreferenceUtil.savePreference(context, "commentcode", shownCount + 1);

                                }else{
                                    // Without clear, the counter persists across calls. For
                                    // example, with pop_times 2 the first two calls open the
                                    // screen, and from the third on, shownCount 2 meets the limit
                                    // and the method returns.
                                    int shownCount = (int) SharedPreferenceUtil.getPreference(context, "commentcode", 0);
                                    if (shownCount >= popTimes) {
                                        return;
                                    }
                                    CommentActivity.start((Activity) context);
                                    SharedPreferenceUtil.savePreference(context, "commentcode", shownCount + 1);
                                }

                            } else {
                                // For a user whose is_new_user is not "0", the first call finds
                                // number 0, raises it to 1 and shows nothing. Every later call
                                // sees number 1 and uses the same counter logic as existing users.
                                int number = (int) SharedPreferenceUtil.getPreference(context, "number", 0);
                                Log.e("AndroidCommentUtils", "onResponseData:number  -- > " + number);
                                if (number < 1) {
                                    number++;
                                    SharedPreferenceUtil.savePreference(context, "number", number);
                                } else {
                                    // These two branches repeat the reset-or-persist counter rules
                                    // used above for existing users.
                                    if(isClear.equals("1")){
                                        SharedPreferenceUtil.savePreference(context, "commentcode", 0);
                                        int shownCount = (int) SharedPreferenceUtil.getPreference(context, "commentcode", 0);
                                        Log.e("AndroidCommentUtils", "onResponseData: commentcode   --- >  "+shownCount);
                                        if (shownCount >= popTimes) {
                                            return;
                                        }
                                        CommentActivity.start((Activity) context);
                                        SharedPreferenceUtil.savePreference(context, "commentcode", shownCount + 1);

                                    }else{
                                        int shownCount = (int) SharedPreferenceUtil.getPreference(context, "commentcode", 0);
                                        if (shownCount >= popTimes) {
                                            return;
                                        }
                                        CommentActivity.start((Activity) context);
                                        SharedPreferenceUtil.savePreference(context, "commentcode", shownCount + 1);
                                    }


                                }
                            }

                        }

                    }

                } catch (JSONException e) {
                    // JSON parse errors are only printed, so no prompt is shown and DataStore
                    // keeps its previous config.
                    e.printStackTrace();
                }
            }
        });
    }
}
