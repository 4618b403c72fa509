/*
 * Sets a new password for an account before login and treats a successful change as a login. The
 * account name and current password arrive as intent extras, and the user types the new password
 * twice. A click posts all four values with the common parameters to the change-password endpoint.
 * On a code-1 reply the user info goes into DataStore, the account and new password go to the head
 * of the saved account list, and token data and the raw response are written to preferences. The
 * app login listener is then notified and the activity closes.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.common.lib.DataStore;
import com.common.lib.R;
import com.common.lib.eightdroughtentity.EightdRoughtSelectPhone;
import com.common.lib.eightdroughtentity.UserInfo;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtutils.FastJson;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtutils.WebUrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button confirmButton;

    /**
     * The account name and current password are filled from the intent in initData and sent
     * unchanged as name and old_password.
     */
    private String accountName;
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    /**
     * Holds this activity so the anonymous HTTP callbacks can show toasts, write preferences and
     * cast it to Activity for the guide screen.
     */
    private Context context = this;

    private void submitPasswordChange(Map<String, String> params) {
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_CHANGEPWDBEFORELOGIN, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String message) {
                // On transport failure the screen stays open with a generic toast, so the user can
                // retry.
                ToastUtil.showRequestFailed(context);
            }

            @Override
            public void onResponseData(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    // Only code 1 counts as success; any other code shows the server's msg and
                    // leaves the activity open.
                    if (code == 1) {
                        UserInfo loginBean = FastJson.pareseObject(response, UserInfo.class);
                        DataStore.getInstance().setLogin(true).setUserInfo(loginBean.getData());
                        EightdRoughtSelectPhone selectphone = new EightdRoughtSelectPhone();
                        selectphone.setUserid(loginBean.getData().getId());
                        selectphone.setName(accountName);
                        // The saved password is the new one from the request parameters, not the
                        // old extra, so later quick logins use the changed password.
                        selectphone.setPassword(params.get("new_password"));
                        String userid = loginBean.getData().getId();
                        List<EightdRoughtSelectPhone> allSaveInfoList = new ArrayList<>();
                        List<EightdRoughtSelectPhone> selectBeanList = SharedPreferenceUtil.getSelectBean(context, "selectphone");
                        if (selectBeanList != null && selectBeanList.size() > 0) {
                            // Entries whose user id equals the returned one are removed before the
                            // fresh entry is inserted at index 0, so this account moves to the
                            // front of the saved list.
                            for (int i = 0; i < selectBeanList.size(); i++) {
                                if (userid.equals(selectBeanList.get(i).getUserid())) {
                                    selectBeanList.remove(i);
                                }
                            }
                            selectBeanList.add(0, selectphone);
                            SharedPreferenceUtil.putSelectBean(context, selectBeanList, "selectphone");
                        } else {
                            allSaveInfoList.add(selectphone);
                            SharedPreferenceUtil.putSelectBean(context, allSaveInfoList, "selectphone");
                        }
                        // The token is written only when the server returned one, while
                        // token_expire and the full response are always overwritten.
                        if (loginBean.getData().getToken() != null) {
                            SharedPreferenceUtil.savePreference(SettingPasswordActivity.this, "token", loginBean.getData().getToken());
                        }
                        SharedPreferenceUtil.savePreference(SettingPasswordActivity.this, "token_expire", loginBean.getData().getToken_expire());
                        SharedPreferenceUtil.savePreference(SettingPasswordActivity.this, "key_login_res", response);

                        if (DataStore.getInstance().getAppLoginListener() != null) {
                            // The second argument is fixed at 1. The third is the ball switch from
                            // the URL data, or 0 when none has been loaded.
                            DataStore.getInstance().getAppLoginListener().onLoginSuccess(response,1, (DataStore.getInstance().getUrlData() == null ? 0 : DataStore.getInstance().getUrlData().getBall_switch()));
                        }
                        // The guide screen opens only when update_app_show is exactly 1. The cast
                        // is valid because context is this activity.
                        if (1 == DataStore.getInstance().getUserInfo().getUpdate_app_show()) {
                            EightdRoughtGuideActivity.start((Activity) context);
                        }
                        finish();
                    } else {
                        ToastUtil.show(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initViews() {
        newPasswordInput = (EditText) findViewByResName("et_new_psd");
        confirmPasswordInput = (EditText) findViewByResName("et_affirm_new_psd");
        confirmButton = (Button) findViewByResName("confirm_change_btn");
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        accountName = getIntent().getStringExtra("name");
        oldPassword = getIntent().getStringExtra("password");
    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_settingpasswrod");
    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, before the view id is checked.
        newPassword = newPasswordInput.getText().toString();
        confirmPassword = confirmPasswordInput.getText().toString();
        // The button id is resolved by resource name at runtime, matching how initViews looked it
        // up.
        if (v.getId() == ResourceIds.getViewId(context, "confirm_change_btn")) {
            // All four values must be non-empty. Whether the new password matches its confirmation
            // is not checked here; both are sent to the server.
            if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
                Toast.makeText(context, R.string.The_input_cannot_be_null, Toast.LENGTH_SHORT).show();
            } else {
                Map<String, String> paramsSettingFirstPwd = WebUrlBuilder.buildCommonParams();
                paramsSettingFirstPwd.put("name", accountName);
                paramsSettingFirstPwd.put("old_password", oldPassword);
                paramsSettingFirstPwd.put("new_password", newPassword);
                paramsSettingFirstPwd.put("confirm_password", confirmPassword);
                submitPasswordChange(paramsSettingFirstPwd);
            }
        }
    }
}
