/*
 * Lets a user reset a forgotten password by email: it requests a verification code, submits the
 * code with a new password, and then signs in with the new password. Every network call shares one
 * callback, mApiCallBack, which branches on the status code, so the screen's flow is driven by
 * which result arrives. A successful code request starts a 60-second countdown on a background
 * timer, whose ticks go to a handler that relabels the code button. After a successful sign-in,
 * the login result and the caller's loginFrom are returned as the activity result and the screen
 * finishes.
 */
package com.velvonex.sdk.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.widget.EmailEditText;
import com.velvonex.sdk.ui.widget.PasswordEditTextNew;
import com.velvonex.sdk.utils.CacheUtil;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码
 *
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private ImageView mBack;
    private TextView mGetVerificationCode;
    private EmailEditText mEmail;
    private EditText mVerificationCode;
    private PasswordEditTextNew mNewPassword;
    private Button mCommit;
    private ImageView passwordEye;
    private TextView titleTv;
    /**
     * Tracks whether the password eye is in its "on" state. It starts true to match the
     * setStatus(true) call made on the password field in initVariable, and each eye tap flips it.
     */
    private boolean passwordEyeClick = true;

    /**
     * Origin passed in by the launching screen. It is carried unchanged into the result intent and
     * into every screen this one opens.
     */
    private LoginFrom loginFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_account_forget_password);
        // initVariable must run before initListener and initView, since both use the views it
        // looks up.
        initVariable();
        initListener();
        initView();
        // Posts event 29 with this activity to the shared observable once the screen is set up.
        EventObservable.getInstance().sendEventMessage(29, this);
    }

    @Override
    public void initVariable() {
        mContext = this;
        Intent intent = getIntent();
        // If the intent has no "action_params" bundle, or the value is not a LoginFrom, the
        // exception is swallowed and loginFrom stays null, which is then forwarded as is.
        try {
            loginFrom = (LoginFrom) intent.getBundleExtra("action_params").getSerializable("login_from");
        }catch (Exception e){
            e.printStackTrace();
        }

        mEmail = (EmailEditText) findViewById(R.id.edit_email);
        mVerificationCode = (EditText) findViewById(R.id.edit_code);
        mNewPassword = (PasswordEditTextNew) findViewById(R.id.edit_password);
        mNewPassword.setStatus(true);
        mCommit = (Button) findViewById(R.id.commit);
        mGetVerificationCode = (TextView) findViewById(R.id.get_verification_code);
        mBack = (ImageView) findViewById(R.id.back);
        passwordEye = (ImageView) findViewById(R.id.edit_password_eye);
        titleTv = (TextView) findViewById(R.id.title_tv);
    }

    @Override
    public void initListener() {
        passwordEye.setOnClickListener(this);
        mCommit.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mGetVerificationCode.setOnClickListener(this);
    }

    @Override
    public void initView() {
        titleTv.setText(R.string.velvonex_modifys_password);
    }

    /**
     * One callback serves the code request, the password change and the follow-up login, and the
     * status code tells them apart. Any code not listed here is only logged. Every branch first
     * dismisses the progress dialog shown before the request.
     */
    private ApiCallBack<LoginResult> mApiCallBack = new ApiCallBack<LoginResult>() {

        @Override
        public void onFinished(int statusCode, LoginResult loginResult) {
            Log.d("ForgetPasswordActivity mApiCallBack, statusCode = " + statusCode + ", loginResult = " + loginResult);
            hideMyDialog();
            switch (statusCode) {
                // Sign-in succeeded: cached entries are dropped before the result is handed back
                // and the screen closes.
                case 0:
                    clearCache();
                    handlerResult(statusCode, loginResult);
                    break;
                case 1:
                    ToastUtil.showShortToast(mContext, loginResult.getMessage());
                    break;
                // Code was sent: the countdown locks the code button so a new request cannot be
                // made for 60 seconds.
                case 6:
                    countDown();
                    ToastUtil.showShortToast(mContext, R.string.velvonex_request_verification_code_success);
                    break;
                case 7:
                    ToastUtil.showShortToast(mContext, loginResult.getMessage());
                    break;
                // Password changed: event 30 is posted and the new credentials are used to sign in
                // at once. That login reports back into this same switch.
                case 8:
                    ToastUtil.showLongToast(mContext, R.string.velvonex_change_password_success);
                    EventObservable.getInstance().sendEventMessage(30, mContext);
                    login();
                    break;
                case 9:
                    ToastUtil.showShortToast(mContext, loginResult.getMessage());
                    break;
            }
        }
    };

    /**
     * Removes the three cached keys this flow may leave behind, so a later screen does not reuse
     * the old email and password.
     */
    private void clearCache(){
        CacheUtil.getInstance().remove("src_activity");
        CacheUtil.getInstance().remove("email");
        CacheUtil.getInstance().remove("password");
    }

    private void login() {
        // Hides the keyboard before the login request starts.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
        Model model = new Model(ForgetPasswordActivity.this);
        model.getUser().setUser_from("email");
        model.getUser().setUser_type(0);
        model.getUser().setNick_name(mEmail.getText().toString().trim());
        model.getUser().setEmail(mEmail.getText().toString().trim());
        model.getUser().setUser_name(mEmail.getText().toString().trim());
        // The password goes through the same generatePassword transform that commit applied to the
        // new password, so the login sends the value that was just submitted.
        model.getUser().setPassword(StringUtil.generatePassword(mNewPassword.getText().toString().trim()));
        AccountAction.getInstance().login(this, model, 1, mApiCallBack);
    }

    /**
     * 倒计时
     */
    private void countDown() {
        // Handler and timer are created once and reused across countdowns. Timer(true) runs on a
        // daemon thread, so it does not keep the process alive.
        if (mHandler == null) {
            mHandler = new MHandler(this);
        }
        if (mTimer == null) {
            mTimer = new Timer(true);
        }
        // The button stays unclickable until the handler receives the tick whose value is 0.
        mGetVerificationCode.setClickable(false);
        mTimer.schedule(new TimerTask() {
            // Counter owned by this task. It fires at once and then every 1000 ms, sending 60, 59,
            // ... 0, so 61 ticks span 60 seconds.
            private int time = 60;

            @Override
            public void run() {
                // Ticks are posted through the handler rather than touching views from the timer
                // thread. The handler delivers them on the thread whose looper it was bound to
                // when created.
                Message message = Message.obtain();
                message.what = TIME_TASK;
                message.arg1 = time;
                mHandler.sendMessage(message);
                // After sending 0, the counter drops to -1 and the task cancels itself, so no tick
                // below 0 is ever sent.
                if (--time < 0) {
                    this.cancel();
                }
            }
        }, 0, 1000);
    }

    private Timer mTimer;
    private MHandler mHandler;
    private static final int TIME_TASK = 100;

    /**
     * Static and holding only a weak reference, so pending tick messages do not keep a finished
     * activity reachable.
     */
    private static class MHandler extends Handler {

        WeakReference<ForgetPasswordActivity> payActivityWeakReference;

        MHandler(ForgetPasswordActivity activity) {
            payActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ForgetPasswordActivity activity = payActivityWeakReference.get();
            switch (msg.what) {
                case TIME_TASK:
                    // Final tick: restores the button text, clickability and orange color.
                    if (msg.arg1 == 0) {
                        activity.mGetVerificationCode.setText(R.string.velvonex_get);
                        activity.mGetVerificationCode.setClickable(true);
                        activity.mGetVerificationCode.setTextColor(activity.getResources().getColor(R.color.velvonex_text_orange));
                    } else {
                        // Otherwise shows the seconds left in gray. For example, arg1 = 42 fills
                        // the try-again string with 42.
                        activity.mGetVerificationCode.setText(activity.getString(R.string.velvonex_try_again, msg.arg1));
                        activity.mGetVerificationCode.setTextColor(Color.GRAY);
                    }
                    break;
            }
        }
    }

    @Override
    public <T> void handlerResult(int statusCode, T t) {
        LoginResult loginResult = (LoginResult) t;
        Intent backIntent = new Intent();
        backIntent.putExtra("user_info", loginResult);
        backIntent.putExtra("status_code", statusCode);
        backIntent.putExtra("show_auto_login_dialog", true);
        backIntent.putExtra("login_from", loginFrom);
        setResult(Activity.RESULT_OK, backIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.commit) {
            // The password is checked by StringUtil.checkInput before commit runs its own full
            // validation, and either check can stop the submit.
            if (StringUtil.checkInput(mContext, mNewPassword.getText().toString())) {
                commit();
            }
        } else if (id == R.id.get_verification_code) {
            requestVerificationCode();
        } else if (id == R.id.back) {
            back();
        } else if (id == R.id.contact_us) {
            contactUs();
        }else if (id == R.id.edit_password_eye){
            // Toggling flips both the eye icon (orange when true) and the field's display state
            // through transformStatus.
            passwordEyeClick = !passwordEyeClick;
            passwordEye.setBackground(passwordEyeClick ? getResources().getDrawable(R.drawable.enable_password_orange) : getResources().getDrawable(R.drawable.disable_password));
            mNewPassword.transformStatus(passwordEyeClick);
        }
    }

    /**
     * Posts events 31 and 26, then opens the contact screen, telling it which activity it came
     * from and passing loginFrom along.
     */
    private void contactUs(){
        EventObservable.getInstance().notifyObservers(new EventMessage(31, ForgetPasswordActivity.this));
        EventObservable.getInstance().notifyObservers(new EventMessage(26, ForgetPasswordActivity.this));
        Bundle bundle = new Bundle();
        bundle.putString("src_activity", getClass().getName());
        bundle.putSerializable("login_from",loginFrom);
        startActivityForResult(ContactUsActivity.class, bundle);
    }

    /**
     * 请求验证码
     */
    private void requestVerificationCode() {
        // The email is trimmed, so surrounding spaces are neither sent nor counted when checking
        // for empty.
        String email = mEmail.getText().toString().trim();

        if ("".equals(email)) {
            ToastUtil.showLongToast(mContext, R.string.velvonex_email_null_limit);
            return;
        }

        if (!Validator.validateEmail(email)) {
            ToastUtil.showLongToast(mContext, R.string.velvonex_email_illegal_limit);
            return;
        }

        // The dialog shown here is dismissed in mApiCallBack when a listed or unlisted result
        // arrives.
        showMyDialog(R.string.velvonex_request_verification_code_process);

        Model model = new Model(ForgetPasswordActivity.this.mContext);
        model.getUser().setEmail(email);
        model.getVerify().setApi_action("forgetPassword");
        // Whatever is currently typed in the code field is sent with the request, empty or not.
        model.getVerify().setCode(mVerificationCode.getText().toString().trim());
        model.getVerify().setWay("email");
        AccountAction.getInstance().requestVerificationCode(this, model, mApiCallBack);
    }

    /**
     * 提交
     */
    private void commit() {
        // Stops on the first invalid field, whose toast has already been shown.
        if (!verifyInput()) {
            return;
        }
        showMyDialog(R.string.velvonex_change_password_process);
        String email = mEmail.getText().toString().trim();
        String verificationCode = mVerificationCode.getText().toString().trim();
        String password = mNewPassword.getText().toString().trim();

        Model model = new Model(this);
        model.getUser().setEmail(email);
        model.getUser().setUser_name(email);
        model.getUser().setNick_name(email);
        model.getUser().setUser_from("email");
        // The new password is sent transformed by generatePassword, not as typed.
        model.getUser().setNew_password(StringUtil.generatePassword(password));
        model.getVerify().setApi_action("forgetPassword");
        model.getVerify().setCode(verificationCode);
        model.getVerify().setWay("email");

        AccountAction.getInstance().forgetPassword(this, model, mApiCallBack);
    }

    /**
     * 验证输入
     */
    private boolean verifyInput() {
        // Checks run in the order email, code, password. Each field is tested for empty first, so
        // the user sees the "required" message before the format message.
        String email = mEmail.getText().toString().trim();
        String verificationCode = mVerificationCode.getText().toString().trim();
        String password = mNewPassword.getText().toString().trim();
        if ("".equals(email)) {
            ToastUtil.showLongToast(mContext, R.string.velvonex_email_null_limit);
            return false;
        }
        if (!Validator.validateEmail(email)) {
            ToastUtil.showLongToast(mContext, R.string.velvonex_email_illegal_limit);
            return false;
        }

        if ("".equals(verificationCode)) {
            ToastUtil.showLongToast(mContext, R.string.velvonex_verification_code_null_limit);
            return false;
        }

        if (!Validator.validateVerificationCode(verificationCode)) {
            ToastUtil.showLongToast(mContext, R.string.velvonex_verification_code_error);
            return false;
        }

        if ("".equals(password)) {
            ToastUtil.showLongToast(mContext, R.string.velvonex_password_null_limit);
            return false;
        }

        if (!Validator.validatePassword(password)) {
            ToastUtil.showLongToast(mContext, R.string.velvonex_password_length_limit);
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is routed to back(), so the system back key opens the password tip screen instead
        // of just closing this one.
        back();
    }

    /**
     * Does not finish this activity. It opens PasswordTipActivity for a result, passing loginFrom.
     */
    private void back(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("login_from",loginFrom);
        startActivityForResult(PasswordTipActivity.class,bundle);
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer and clearing queued ticks keeps the countdown from updating views of
        // a destroyed activity.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
