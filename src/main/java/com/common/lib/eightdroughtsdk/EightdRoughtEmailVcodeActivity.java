/*
 * Collects the verification code sent to an email address and submits it to bind that address to
 * the logged-in account. start() passes the address in the "email" extra, initData reads it back,
 * and initExtras shows it and starts a 120-second countdown that keeps the resend button disabled.
 * Resend restarts that same timer and posts a fresh code request, while next trims the typed code
 * and posts it with the address and the stored token. A reply whose parsed code is 1 is saved
 * under "key_login_res", and once the loading dialog's animated dismissal ends the success screen
 * opens and this one finishes.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.R;
import com.common.lib.eightdroughtentity.UserInfo;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtutils.FastJson;
import com.common.lib.eightdroughtutils.Logger;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtwidget.LoadingDialogManager;

import java.util.HashMap;
import java.util.Map;

public class EightdRoughtEmailVcodeActivity extends BaseActivity {
    private TextView emailView;
    private EditText verifyCodeInput;
    private TextView resendButton;
    private TextView nextButton;
    private TextView cancelButton;
    /**
     * Created once in startCountdown and reused by the resend click and onDestroy, so it must
     * exist before resend is tapped.
     */
    private CountDownTimer countDownTimer;
    private String email;

    /**
     * The address travels as the "email" extra, which initData reads back into the email field.
     */
    public static void start(Activity activity, String email){
        Intent intent=new Intent(activity,EightdRoughtEmailVcodeActivity.class);
        intent.putExtra("email",email);
        activity.startActivity(intent);
    }

    /**
     * Posts the address from the intent, the typed code and the token from shared preferences,
     * which falls back to an empty string. The loading dialog shown first is closed on every
     * outcome: after a delay on network failure, at once on a rejected reply, and with an
     * animation before moving on when the reply succeeds.
     */
    private void submitVcode(String vcode) {
        LoadingDialogManager.show(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("email", this.email);
        String token= (String) SharedPreferenceUtil.getPreference(this,"token","");
        map.put("vcode",vcode);
        map.put("token",token);
        EightdRoughtUrlHttpUtil.post(Constant.DATA_BIND_EMAIL, map, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int errorCode, String errorMsg) {
                LoadingDialogManager.dismissAllAfter(3);
                Logger.error("请求结果", errorMsg);
                ToastUtil.showNetworkError(EightdRoughtEmailVcodeActivity.this.activity);
            }

            @Override
            public void onResponseData(String response) {
                Logger.error("请求结果", response);
                UserInfo userInfo = FastJson.pareseObject(response, UserInfo.class);
                // A body that does not parse, or parses with any code other than 1, counts as
                // rejected; the server message can only be shown when a parsed object exists.
                if (userInfo == null || userInfo.getCode() != 1) {
                    LoadingDialogManager.dismissAll();
                    if (userInfo != null) {
                        ToastUtil.showMessage(EightdRoughtEmailVcodeActivity.this, userInfo.getMsg());
                    }
                    return;
                }
                // Stores the whole raw reply, not selected fields, under the same key the
                // password-change screen writes after a successful change.
                SharedPreferenceUtil.savePreference(EightdRoughtEmailVcodeActivity.this,"key_login_res",response);
                // Navigation waits for the dismiss callback so the success screen opens only after
                // the dialog is gone; finish then drops this screen from the back stack.
                LoadingDialogManager.dismissAllAnimated(2, new LoadingDialogManager.DismissCallback() {
                    @Override
                    public void dismiss() {
                        EightdRoughtEmailVerifySuccessActivity.start(EightdRoughtEmailVcodeActivity.this,EightdRoughtEmailVcodeActivity.this.email);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Requests a new code for the address, naming the account stored under "account". The reply
     * body is only logged, and a network failure shows the generic error toast while the countdown
     * the caller already restarted keeps running.
     */
    private void sendVcode(String email){
        Map<String, String> map = new HashMap<String, String>();
        String name= (String) SharedPreferenceUtil.getPreference(this,"account","");
        map.put("email", email);
        map.put("name",name);
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SEND_EMAIL_VCODE,map, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int errorCode, String errorMsg) {
                Logger.error("请求结果", errorMsg);
                ToastUtil.showNetworkError(EightdRoughtEmailVcodeActivity.this);
            }

            @Override
            public void onResponseData(String response) {
                Logger.error("请求结果", response);
            }
        });
    }

    /**
     * Two-minute timer ticking once per second: each tick disables resend and shows the whole
     * seconds left, so 95400 ms remaining shows 95, and finishing re-enables the button with a
     * fixed label.
     */
    private void startCountdown() {
        countDownTimer = new CountDownTimer(120000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                resendButton.setEnabled(false);
                resendButton.setText((millisUntilFinished / 1000) + "s重新發送");
            }

            @Override
            public void onFinish() {
                resendButton.setEnabled(true);
                resendButton.setText("重新获取验证码");
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void initViews() {
        emailView = (TextView) findViewByResName("tv_vemail");
        verifyCodeInput = (EditText) findViewByResName("et_verify_code");
        resendButton = (TextView) findViewByResName("tv_resend_btn");
        nextButton = (TextView) findViewByResName("tv_next_btn");
        cancelButton = (TextView) findViewByResName("tv_cancel");
        setTitleOrLogo(false,"帳號安全驗證");
    }

    @Override
    protected void initData() {
        email=getIntent().getStringExtra("email");
    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_email_vcode");
    }

    @Override
    protected void initExtras() {
        emailView.setText(email);
        startCountdown();
    }

    @Override
    protected void bindListeners() {
        cancelButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * The three id checks are separate ifs, each resolving the view id by resource name at click
     * time.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.getViewId(this, "tv_cancel")) {
            finish();
        }
        if (v.getId() == ResourceIds.getViewId(this, "tv_resend_btn")) {
            // Calling start on the existing timer resets it to the full 120 seconds instead of
            // creating a second timer.
            countDownTimer.start();
            sendVcode(email);
        }
        if (v.getId() == ResourceIds.getViewId(this, "tv_next_btn")) {
            String vcode = verifyCodeInput.getText().toString().trim();
            // A blank or whitespace-only entry stops here with a toast, so no request is sent.
            if (TextUtils.isEmpty(vcode)) {
                Toast.makeText(this, R.string.account_vcode_null, Toast.LENGTH_SHORT).show();
                return;
            }
            submitVcode(vcode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks that would otherwise touch the resend button after the
        // screen is gone; the null check covers destruction before startCountdown ran.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
