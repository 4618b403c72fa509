/*
 * Asks for an email address and requests a verification code for it before handing over to the
 * code-entry screen. The field is prefilled from the stored user info when an address exists there
 * and is not the literal text "null". Submitting checks the address and login state, then posts
 * the request with the stored account name. SendEmailCallback closes the loading dialog and,
 * through its nested DismissCallback, opens EightdRoughtEmailVcodeActivity with the same address
 * and finishes this screen.
 */
package com.common.lib.eightdroughtsdk;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.DataStore;
import com.common.lib.R;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtutils.EmailUtil;
import com.common.lib.eightdroughtutils.Logger;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtwidget.LoadingDialogManager;

import java.util.HashMap;
import java.util.Map;

public class EightdRoughtEmailVerifyActivity extends BaseActivity {
    private EditText emailInput;
    private TextView sendButton;
    private TextView cancelButton;

    /**
     * The callback object carries this activity and the address so the code screen can be started
     * with them once the reply arrives.
     */
    private void sendVerifyEmail(String email) {
        LoadingDialogManager.show(this);
        Map<String, String> map = new HashMap<String, String>();
        String name= (String) SharedPreferenceUtil.getPreference(this,"account","");
        map.put("email", email);
        map.put("name",name);
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SEND_EMAIL_VCODE, map, new SendEmailCallback(this,email));
    }

    /**
     * Checks run in the order empty, malformed, not logged in, and only the first failing one is
     * reported; an empty field while logged out shows only the empty-address message. Passing all
     * three sends the request and returns before the toast line.
     */
    private void submitEmail() {
        String email = emailInput.getText().toString().trim();
        int messageResId;
        if (TextUtils.isEmpty(email)) {
            messageResId = R.string.email_null;
        } else if (!EmailUtil.isValidEmail(email)) {
            messageResId = R.string.emial_error;
        } else if (!DataStore.getInstance().isLogin()) {
            messageResId = R.string.account_not_login;
        } else {
            sendVerifyEmail(email);
            return;
        }
        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void initViews() {
        emailInput = (EditText) findViewByResName("et_email");
        sendButton = (TextView) findViewByResName("tv_send_email");
        cancelButton = (TextView) findViewByResName("tv_cancel");
        setTitleOrLogo(false,"帳號安全驗證");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_email_verify");
    }

    @Override
    protected void initExtras() {
        // Reads the stored user info on each check rather than caching it; the literal string
        // "null" is treated like a missing address so it never appears in the field.
        if (DataStore.getInstance().getUserInfo() != null
                && DataStore.getInstance().getUserInfo().getEmail() != null
                && !"null".equals(DataStore.getInstance().getUserInfo().getEmail())) {
            emailInput.setText(DataStore.getInstance().getUserInfo().getEmail());
        }
    }

    @Override
    protected void bindListeners() {
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.getViewId(this, "tv_send_email")) {
            submitEmail();
        }
        if (v.getId() == ResourceIds.getViewId(this, "tv_cancel")) {
            finish();
        }
    }

    /**
     * Static nested class holding the activity and address in explicit fields, so the reply
     * handler and its dismiss callback can reach both.
     */
    static class SendEmailCallback extends EightdRoughtCallBackUtil.CallBackStringWarp {
        final EightdRoughtEmailVerifyActivity verifyActivity;
        final String email;

        SendEmailCallback(EightdRoughtEmailVerifyActivity verifyActivity, String email) {
            this.verifyActivity = verifyActivity;
            this.email=email;
        }

        @Override
        public void onFailureData(int code, String msg) {
            // On failure the dialog closes after a delay and the user stays on this form to try
            // again.
            LoadingDialogManager.dismissAllAfter(3);
            Logger.error("请求结果", msg);
            ToastUtil.showNetworkError(this.verifyActivity.activity);
        }

        @Override
        public void onResponseData(String response) {
            Logger.error("请求结果", response);
            // Any reply body that arrives counts as success here; it is logged but not parsed, and
            // the move to the code screen waits for the dialog's animated dismissal.
            LoadingDialogManager.dismissAllAnimated(2, new DismissCallback(this));
        }

        static class DismissCallback implements LoadingDialogManager.DismissCallback {

            final SendEmailCallback sendEmailCallback;

            DismissCallback(SendEmailCallback callback) {
                this.sendEmailCallback = callback;
            }

            @Override
            public void dismiss() {
                // Starts the code screen from the stored activity first, then finishes that
                // activity so back does not return to the address form.
                EightdRoughtEmailVcodeActivity.start(this.sendEmailCallback.verifyActivity, this.sendEmailCallback.email);
                this.sendEmailCallback.verifyActivity.finish();
            }
        }
    }
}
