/*
 * Account-security screen shown after a login, displaying the stored user name and offering two
 * actions. Setting a password first asks the server for bind status, sending the common parameters
 * plus the stored token. When the email is bound the find-password screen opens and this one
 * finishes; otherwise the send-email-code screen opens on top. Continuing to the game parses the
 * login reply passed in the "data" extra, opens the guide screen when the stored user info asks
 * for it, runs the bind-mobile check with that reply's token and finishes. The login data sits in
 * a static field shared by every instance.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.lib.DataStore;
import com.common.lib.eightdroughtentity.EightdRoughtBindStatusBean;
import com.common.lib.eightdroughtentity.UserInfo;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtutils.BindMobileUtils;
import com.common.lib.eightdroughtutils.FastJson;
import com.common.lib.eightdroughtutils.Logger;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtutils.WebUrlBuilder;

import java.util.HashMap;

public class EightdRoughtFbLoginAafetyActivity extends BaseActivity {
    private TextView accountText;
    /**
     * Field initializer captures the activity itself, used as the Context for id lookups, toasts
     * and intents.
     */
    private Context context = this;
    /**
     * Static, so each instance's initData overwrites the value for all instances; onClick reads it
     * when continuing to the game.
     */
    private static String loginData;
    private View saveStartGameView;
    private View setPasswordView;

    @Override
    protected void initViews() {
        this.accountText = (TextView) findViewByResName("fbaccount_text");
        this.setPasswordView = findViewByResName("set_password");
        this.saveStartGameView = findViewByResName("view_save_start_game");
        // Click listeners are wired here, which is why bindListeners stays empty.
        this.setPasswordView.setOnClickListener(this);
        this.saveStartGameView.setOnClickListener(this);
        // Requires stored user info to be present; the name is shown only when it is non-empty.
        if (!TextUtils.isEmpty(DataStore.getInstance().getUserInfo().getName())) {
            this.accountText.setText(DataStore.getInstance().getUserInfo().getName());
        }
    }

    @Override
    protected void initData() {
        loginData = getIntent().getStringExtra("data");
    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_fbloginaafety");
    }

    @Override
    protected void initExtras() {
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.getViewId(this.context, "set_password")) {
            new HashMap<>();
            HashMap<String, String> commonParams = WebUrlBuilder.buildCommonParams();
            // Token comes from shared preferences, falling back to an empty string.
            commonParams.put("token", (String) SharedPreferenceUtil.getPreference(this, "token", ""));
            EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_GET_BIND_STATUS, commonParams, new EightdRoughtCallBackUtil.CallBackStringWarp() {

                @Override
                public void onFailureData(int errorCode, String errorMsg) {
                    Logger.error("请求结果", errorMsg);
                    ToastUtil.showNetworkError(EightdRoughtFbLoginAafetyActivity.this.context);
                }

                @Override
                public void onResponseData(String str) {
                    Logger.error("请求返回", str);
                    EightdRoughtBindStatusBean eightdRoughtBindStatusBean = FastJson.pareseObject(str, EightdRoughtBindStatusBean.class);
                    // A reply that fails to parse or has no data does nothing, leaving the user on
                    // this screen.
                    if (eightdRoughtBindStatusBean != null && eightdRoughtBindStatusBean.getData() != null) {
                        // getEmail_bind() equal to 1 leads to the find-password screen and closes
                        // this one; any other value opens the send-email-code screen with this one
                        // left underneath.
                        if (eightdRoughtBindStatusBean.getData().getEmail_bind() == 1) {
                            String login_channel = DataStore.getInstance().getUserInfo().getLogin_channel();
                            Intent intent = new Intent(EightdRoughtFbLoginAafetyActivity.this.context, EightdRoughtSdkFindPasswordActivity.class);
                            intent.putExtra("login_channel", login_channel);
                            intent.putExtra("name", DataStore.getInstance().getUserInfo().getName());
                            EightdRoughtFbLoginAafetyActivity.this.startActivity(intent);
                            EightdRoughtFbLoginAafetyActivity.this.finish();
                            return;
                        }
                        String loginChannel = DataStore.getInstance().getUserInfo().getLogin_channel();
                        Intent intent = new Intent(EightdRoughtFbLoginAafetyActivity.this.context, EightdRoughtSendEmailCodeActivity.class);
                        intent.putExtra("login_channel", loginChannel);
                        intent.putExtra("name", DataStore.getInstance().getUserInfo().getName());
                        EightdRoughtFbLoginAafetyActivity.this.startActivity(intent);
                    }
                }
            });
        } else if (view.getId() == ResourceIds.getViewId(this.context, "view_save_start_game")) {
            // getData() is dereferenced below, so the "data" extra must hold a parseable login
            // reply.
            UserInfo userInfo = FastJson.pareseObject(loginData, UserInfo.class);
            // The guide screen opens only when update_app_show is 1, but the bind-mobile check and
            // finish run either way.
            if (1 == DataStore.getInstance().getUserInfo().getUpdate_app_show()) {
                EightdRoughtGuideActivity.start((Activity) this.context);
            }
            BindMobileUtils.checkBindMobilePopup(userInfo.getData().getToken(), this.context);
            finish();
        }
    }
}
