/*
 * Changes an account's password before login and, on success, treats the reply as a completed
 * login. initData copies the type, name, password and data extras, and initViews pre-fills the
 * name and old-password fields from them. The confirm button sends the four fields with the common
 * request parameters through changePassword. On a reply with code 1, the account is stored at the
 * front of the saved selectphone list, the token and raw reply are persisted, the app's login
 * listener is told and the screen closes. The back layout reopens the screen named by type, and
 * the first press of the hardware back key is swallowed.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.lib.DataStore;
import com.common.lib.R;
import com.common.lib.eightdroughtentity.EightdRoughtSelectPhone;
import com.common.lib.eightdroughtentity.UserInfo;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtutils.FastJson;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtutils.WebUrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EightdRoughtChangePasswordActivity extends BaseActivity {
    private Context context = this;

    private EditText userNameInput;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    private Button confirmButton;
    private RelativeLayout backLayout;
    /**
     * Chooses where back goes: "1" returns to the SDK login screen, any other non-empty value to
     * the authorized screen; null or empty leaves the back layout doing nothing.
     */
    private String type;
    private String userName;
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;
    private String intentName;
    private String intentPassword;
    /**
     * Login response JSON passed through so the authorized screen can be reopened with it.
     */
    private String intentData;

    @Override
    protected void initViews() {
        userNameInput = (EditText) findViewByResName("et_user_name");
        oldPasswordInput = (EditText) findViewByResName("et_user_psd");
        newPasswordInput = (EditText) findViewByResName("et_new_psd");
        confirmPasswordInput = (EditText) findViewByResName("et_affirm_new_psd");
        confirmButton = (Button) findViewByResName("confirm_change_btn");
        backLayout = (RelativeLayout) findViewByResName("iv_login_back_rl");
        backLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        if(!TextUtils.isEmpty(intentName)){
            userNameInput.setText(intentName);
        }
        if(!TextUtils.isEmpty(intentPassword)){
            oldPasswordInput.setText(intentPassword);
        }
    }

    @Override
    protected void initData() {
        type = getIntent().getStringExtra("type");
        intentName = getIntent().getStringExtra("name");
        intentPassword = getIntent().getStringExtra("password");
        intentData = getIntent().getStringExtra("data");
    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_channel_password");
    }

    @Override
    protected void initExtras() {
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    public void onClick(View v) {
        // All four inputs are read on every click, so userName holds the value from the last click
        // when the reply arrives and is saved with the account.
        userName = userNameInput.getText().toString();
        oldPassword = oldPasswordInput.getText().toString();
        newPassword = newPasswordInput.getText().toString();
        confirmPassword = confirmPasswordInput.getText().toString();
        if (v.getId() == ResourceIds.getViewId(context, "confirm_change_btn")) {
            // Only emptiness is checked here; any other rejection comes back as a non-1 code whose
            // msg is shown as a toast.
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(oldPassword)
                    && !TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmPassword)) {
                Map<String, String> params = WebUrlBuilder.buildCommonParams();
                params.put("name", userName);
                params.put("old_password", oldPassword);
                params.put("new_password", newPassword);
                params.put("confirm_password", confirmPassword);
                changePassword(params);
            } else {
                Toast.makeText(context, R.string.The_input_cannot_be_null, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == ResourceIds.getViewId(context, "iv_login_back_rl")) {
            if (!TextUtils.isEmpty(type)) {
                Intent intent;
                if ("1".equalsIgnoreCase(type)) {
                    intent = new Intent(this, EightdRoughtSDKLoginActivity.class);
                } else {
                    intent = new Intent(this, EightdRoughtAuthorizedLoginActivity.class);
                    intent.putExtra("data", intentData);
                }
                // The previous screen finished when it opened this one, so a new instance is
                // started before this one closes.
                startActivityForResult(intent, 1009);
                finish();
            }
        }
    }

    private void changePassword(Map<String, String> params) {
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_CHANGEPWDBEFORELOGIN, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {


            @Override
            public void onFailureData(int errCode, String errMsg) {
                // Any transport failure shows the generic network-error toast, and the fields keep
                // their text for a retry.
                ToastUtil.showNetworkError(context);
            }

            @Override
            public void onResponseData(String responseData) {
                L.e("EightdRoughtChangePasswordActivity", "请求changePsw     ->   " + responseData);
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    // Code 1 means success; any other code shows the reply's msg and keeps the
                    // screen open.
                    if (code == 1) {
                        UserInfo mUserInfo = FastJson.pareseObject(responseData, UserInfo.class);
                        DataStore.getInstance().setLogin(true).setUserInfo(mUserInfo.getData());
                        EightdRoughtSelectPhone savedAccount = new EightdRoughtSelectPhone();
                        savedAccount.setUserid(mUserInfo.getData().getId());
                        savedAccount.setName(userName);
                        String password = params.get("new_password");
                        savedAccount.setPassword(password);
                        String userId = mUserInfo.getData().getId();
                        List<EightdRoughtSelectPhone> newAccounts = new ArrayList<EightdRoughtSelectPhone>();
                        List<EightdRoughtSelectPhone> list = SharedPreferenceUtil.getSelectBean(context, "selectphone");
                        // Entries with the same user id are removed and the fresh one goes to
                        // index 0, which is the entry the authorized screen reads; for example [B,
                        // A] with A changing its password becomes [A', B].
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                if (userId.equals(list.get(i).getUserid())) {
                                    list.remove(i);
                                }
                            }
                            list.add(0, savedAccount);
                            SharedPreferenceUtil.putSelectBean(context, list, "selectphone");
                        } else {
                            newAccounts.add(savedAccount);
                            SharedPreferenceUtil.putSelectBean(context, newAccounts, "selectphone");
                        }


                        // The token is written only when the reply carries one, so an earlier
                        // stored token stays otherwise; expiry and the raw reply are always
                        // written.
                        if (mUserInfo.getData().getToken() != null) {
                            SharedPreferenceUtil.savePreference(EightdRoughtChangePasswordActivity.this, "token", mUserInfo.getData().getToken());
                        }
                        SharedPreferenceUtil.savePreference(EightdRoughtChangePasswordActivity.this, "token_expire", mUserInfo.getData().getToken_expire());
                        SharedPreferenceUtil.savePreference(EightdRoughtChangePasswordActivity.this, "key_login_res", responseData);

                        // Reported with flag 1, the same value the authorized screen uses for an
                        // account that is not new.
                        if (DataStore.getInstance().getAppLoginListener() != null) {
                            DataStore.getInstance().getAppLoginListener().onLoginSuccess(responseData, 1, (DataStore.getInstance().getUrlData() == null ? 0 : DataStore.getInstance().getUrlData().getBall_switch()));
                        }

                        // Reads the user info just stored above; when update_app_show is 1, the
                        // guide screen opens before this one finishes.
                        if (1 == DataStore.getInstance().getUserInfo().getUpdate_app_show()) {
                            EightdRoughtGuideActivity.start((Activity) context);
                        }
                        finish();
                    } else {
                        ToastUtil.showToast(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showNetworkError(context);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the first back-key press (repeat count 0), so this screen leaves only
        // through the back layout or a successful change; other keys and repeated events fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
