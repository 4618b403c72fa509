/*
 * Confirms an emailed verification code in order to bind an email address. A token saved in
 * preferences picks the mode: with a token only the code is sent, and without one the password
 * field is shown and also required. Both modes post the email and name from the intent to the same
 * bind-email endpoint. On code 1 they save the raw reply as the login result and open the
 * completion screen with the email. The screen finishes after any reply that parses as JSON. The
 * password row's visibility in initViews depends on the token that initData reads.
 */
package com.common.lib.eightdroughtsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.R;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtwidget.LoadingDialogManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入邮箱验证码
 */
public class EightdRoughtSDKVerifyEmaliCodeActivity extends BaseActivity {
    private EditText verifyCodeInput;
    private View verifyButton;
    private TextView hintText;
    private String email;
    private String vcode;
    private String userName;
    private String password;
    private EditText passwordInput;
    private LinearLayout passwordLayout;
    private RelativeLayout backLayout;
    private Context context = this;
    /**
     * Holds an empty string when nothing is saved. It is read once in initData and never
     * refreshed.
     */
    private String token;

    @Override
    protected void initViews() {
        verifyCodeInput = findViewByResName("et_verifyemailcode");
        verifyButton = findViewByResName("verifyemailcode_btn");
        hintText = findViewByResName("text_verifyemailcode");
        passwordLayout = findViewByResName("et_verifyemailpsw_rl");
        passwordInput = findViewByResName("et_verifyemailpsw");
        backLayout = findViewByResName("iv_login_back_rl");
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The password row shows only when there is no saved token, which is the case that sends a
        // password.
        passwordLayout.setVisibility(TextUtils.isEmpty(token) ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void initData() {
        // The default "" makes a missing token fall into the password mode.
        token = (String) SharedPreferenceUtil.getPreference(context, "token", "");
    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_verifyemalicode");
    }

    @Override
    protected void initExtras() {
        // Both values come from the starting intent and are sent unchanged as email and name. The
        // email is also shown to the user.
        email = getIntent().getStringExtra("email");
        userName = getIntent().getStringExtra("name");
        hintText.setText(email);
    }

    @Override
    protected void bindListeners() {
        verifyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.getViewId(context, "verifyemailcode_btn")) {
            // Uses the same token test as the password row's visibility, so the mode matches what
            // the screen shows.
            if (!TextUtils.isEmpty(token)) {
                verifyEmailCode();
            } else {
                bindEmailWithPassword();
            }
        }
    }

    /**
     * Needs a non-empty trimmed code and returns with a message otherwise. This path sends no
     * password.
     */
    private void verifyEmailCode() {
        vcode = verifyCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(vcode)) {
            Toast.makeText(context, R.string.account_vcode_null, Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(token)){
            params.put("token", token);
        }
        params.put("email", email);
        params.put("vcode", vcode);
        params.put("name", userName);

        EightdRoughtUrlHttpUtil.post(Constant.DATA_BIND_EMAIL, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String msg) {
                LoadingDialogManager.dismissAllAfter(3);
                L.e("请求结果", msg);
                ToastUtil.showRequestFailed(context);
            }

            @Override
            public void onResponseData(String str) {
                L.e("SDKVerifyEmaliCodeActiv", "onResponseData: response   ---  >   89 " + str);
                L.e("请求结果", str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // optInt gives 0 when code is missing, so a reply without it shows the message
                    // instead of succeeding.
                    int status = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");

                    if (status==1){
                        // Saves the raw reply under key_login_res, the same key the registration
                        // screen uses after a successful sign-up.
                        SharedPreferenceUtil.savePreference(context, "key_login_res", str);

                        Intent intent = new Intent(context, EightdRoughtFinishEmailFindActivity.class);
                        intent.putExtra("email",email);
                        startActivity(intent);

                    } else {
                        ToastUtil.show(context, msg);
                    }
                    // Finishes after both success and a server rejection. A reply that is not
                    // valid JSON throws before this line, so the screen stays open.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Needs both the code and the password. If either is empty, the same code-missing message is
     * shown.
     */
    private void bindEmailWithPassword() {
        vcode = verifyCodeInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(vcode) || TextUtils.isEmpty(password)) {
            Toast.makeText(context, R.string.account_vcode_null, Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(token)){
            params.put("token", token);
        }
        params.put("email", email);
        params.put("vcode", vcode);
        params.put("name", userName);
        // Adds the password to the same fields that verifyEmailCode sends.
        params.put("password", password);

        EightdRoughtUrlHttpUtil.post(Constant.DATA_BIND_EMAIL, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String msg) {
                LoadingDialogManager.dismissAllAfter(3);
                L.e("请求结果", msg);
                ToastUtil.showRequestFailed(context);
            }

            @Override
            public void onResponseData(String str) {
                L.e("SDKVerifyEmaliCodeActiv", "onResponseData: response   ---  >   89 " + str);
                L.e("请求结果", str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int status = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");

                    // Success handling is the same as in verifyEmailCode: it stores the reply,
                    // opens the completion screen with the email, and finishes after any parsed
                    // reply.
                    if (status==1){
                        SharedPreferenceUtil.savePreference(context, "key_login_res", str);
                        Intent intent = new Intent(context, EightdRoughtFinishEmailFindActivity.class);
                        intent.putExtra("email",email);
                        startActivity(intent);

                    } else {
                        ToastUtil.show(context, msg);
                    }
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

}
