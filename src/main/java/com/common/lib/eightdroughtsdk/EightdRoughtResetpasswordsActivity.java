/*
 * Resets a user's password. It takes a verification code and the new password twice, and posts
 * them with the user name from the launching Intent to the reset-password endpoint. On success it
 * stores the new password in preferences and rewrites the saved-accounts list under "selectphone"
 * with this account at its head. It then returns to the login screen. The base class drives
 * setContentLayout, initViews, initExtras and bindListeners, and initExtras writes to a view that
 * initViews looks up, so views must be found first.
 */
package com.common.lib.eightdroughtsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码界面
 */
public class EightdRoughtResetpasswordsActivity extends BaseActivity {

    private EditText verificationCodeEdit, newPasswordEdit, confirmPasswordEdit;
    private View confirmButton;
    private Context context = this;
    /**
     * email is only displayed. userName is the account sent for reset. loginType is re-read from
     * preferences on every reset attempt and picks the preference key that receives the new
     * password.
     */
    private String email, userName, verificationCode, newPassword, confirmPassword, loginType;
    private TextView emailText;
    private ImageView backImage; //返回键
    private RelativeLayout backLayout; //返回键布局


    /**
     * 重置密码
     */
    private void resetPassword() {
        verificationCode = verificationCodeEdit.getText().toString().trim();
        newPassword = newPasswordEdit.getText().toString().trim();
        confirmPassword = confirmPasswordEdit.getText().toString().trim();
        loginType = (String) SharedPreferenceUtil.getPreference(this, "login_type", "");
        // Checks run in order and return at the first empty field, so only one toast appears per
        // tap. Both password values are sent as entered.
        if (TextUtils.isEmpty(verificationCode)) {
            Toast.makeText(context, R.string.account_vcode_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            Toast.makeText(context, R.string.login_psd_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            Toast.makeText(context, R.string.login_psd_null, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("name", userName);
        map.put("pwd_new", newPassword);
        map.put("pwd_new2", confirmPassword);
        // verify_type is fixed at "2", and verify_value carries the typed code.
        map.put("verify_type", "2");
        map.put("verify_value", verificationCode);

        // The callbacks run after the request completes and read the fields userName, newPassword
        // and loginType as this call left them.
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_USER_RESETPWD, map, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String errorMsg) {
                L.e("请求结果", errorMsg);
                // Failure only logs the error and shows ToastUtil's default toast, so the screen
                // stays open for another attempt.
                ToastUtil.showToast(context);
            }

            @Override
            public void onResponseData(String response) {
                L.e("请求 重置密码 confirmResetpsw --->  " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    // A code of 1 means success; any other code shows the server's msg. A response
                    // that is not valid JSON lands in the catch and only prints a stack trace.
                    if (code == 1) {
                        //保存密码到本地
                        if ("4".equals(loginType)) {
                            SharedPreferenceUtil.savePreference(context, "psw_fast", newPassword);
                        } else {
                            SharedPreferenceUtil.savePreference(context, "psd", newPassword);
                        }
                        // The user id is taken from the data object of the parsed response and
                        // identifies which saved entry to replace.
                        UserInfo userInfo = FastJson.pareseObject(response, UserInfo.class);
                        EightdRoughtSelectPhone selectPhone = new EightdRoughtSelectPhone();
                        selectPhone.setUserid(userInfo.getData().getId());
                        selectPhone.setName(userName);
                        selectPhone.setPassword(newPassword);
                        Log.e("EightdRoughtResetpasswordsActivity", "onResponseData");
                        String userid = userInfo.getData().getId();
                        List<EightdRoughtSelectPhone> userList = new ArrayList<>();
                        List<EightdRoughtSelectPhone> selectPhoneList = SharedPreferenceUtil.getSelectBean(context, "selectphone");
                        // Entries whose user id matches are removed, then the new entry is
                        // inserted at index 0. For example, with saved [A, B] and a reset of B, B
                        // is dropped and [Bnew, A] is written back.
                        if (selectPhoneList != null && selectPhoneList.size() > 0) {
                            for (int i = 0; i < selectPhoneList.size(); i++) {
                                if (userid.equals(selectPhoneList.get(i).getUserid())) {
                                    selectPhoneList.remove(i);
                                }
                            }
                            selectPhoneList.add(0, selectPhone);
                            SharedPreferenceUtil.putSelectBean(context, selectPhoneList, "selectphone");
                        } else {
                            userList.add(selectPhone);
                            SharedPreferenceUtil.putSelectBean(context, userList, "selectphone");
                        }
                        Intent intent = new Intent(context, EightdRoughtSDKLoginActivity.class);
                        // CLEAR_TOP reuses an existing login screen and closes any screens above
                        // it, and finish also closes this one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showToast(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void initViews() {
        verificationCodeEdit = (EditText) findViewByResName("resetpsw_verification_code");
        newPasswordEdit = (EditText) findViewByResName("ed_resetnedpsw");
        confirmPasswordEdit = (EditText) findViewByResName("ed_confirmpsw");
        confirmButton = findViewByResName("confirm_button");
        emailText = (TextView) findViewByResName("resetpsw_emali_tv");
        backImage = (ImageView) findViewByResName("resetpsw_emali_back");
        backLayout = (RelativeLayout) findViewByResName("resetpsw_emali_back_rl");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_resetpassword");
    }

    @Override
    protected void initExtras() {
        email = getIntent().getStringExtra("email");
        userName = getIntent().getStringExtra("name");
        // emailText comes from initViews, so this must run after the views are found.
        emailText.setText(email);
    }

    @Override
    protected void bindListeners() {
        confirmButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by resource name on each click, matching the name lookups in initViews.
        // The back icon and its surrounding layout both just close the screen.
        if (view.getId() == ResourceIds.getViewId(context, "confirm_button")) {
            resetPassword();
        } else if (view.getId() == ResourceIds.getViewId(context, "resetpsw_emali_back") || view.getId() == ResourceIds.getViewId(context, "resetpsw_emali_back_rl")) {
            finish();
        }
    }
}
