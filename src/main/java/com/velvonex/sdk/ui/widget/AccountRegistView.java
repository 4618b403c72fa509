/*
 * Builds the email registration form and runs its requests: asking for a verification code,
 * registering, then logging in with the account the server returns. Button clicks in onClick start
 * each request with a Model filled from the form fields. Every reply comes back through
 * innerCallBack, which branches on its result code to show messages, start the resend countdown,
 * or hand the result to the caller's callback. A daemon Timer posts one message per second to
 * MHandler, which redraws the resend label. Form values pass through CacheUtil when the view
 * leaves for the protocol screen and are read back once when the view is next built.
 */
package com.velvonex.sdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.account.ProtocolActivity;
import com.velvonex.sdk.utils.CacheUtil;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The hosting Context is cast to BaseActivity and Activity in several places, so this view must be
 * created with such an activity.
 */
public class AccountRegistView extends RelativeLayout implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    private EmailEditText mEmail;
    private EditText mVerificationCode;
    private PasswordEditTextNew mPassword;
    private TextView mGetVerificationCode;
    private Button mRegist;
    private TextView mProtocol;
    /**
     * Mirrors the agreement checkbox and starts true; while it is false the register button is not
     * clickable.
     */
    private boolean isCheck=true;
    private CheckBox mProtocolCheckBox;
    private RelativeLayout mGotoAccountLogin;

    /**
     * Caller's callback: gets the successful register reply, the login result, and code 21 when
     * the user asks to go to the login screen.
     */
    private ApiCallBack<LoginResult> mApiCallBack;

    /**
     * Value of Message.what for each countdown tick handled by MHandler.
     */
    private static final int TIME_TASK = 100;
    private MHandler mHandler;
    private Timer mTimer;
    private Context mContext;
    private ImageView passwordEye;
    /**
     * Current state of the password visibility toggle; starts true and flips on each tap of the
     * eye icon.
     */
    private boolean passwordEyeClick = true;

    public AccountRegistView(Context context, ApiCallBack<LoginResult> apiCallBack) {
        super(context);
        mContext = context;
        // Inflating first is required because initVariable looks up the children of this layout by
        // id.
        LayoutInflater.from(getContext()).inflate(R.layout.velvonex_account_regist, this);
        mApiCallBack=apiCallBack;
        initVariable();
        initView();
        initListener();
    }

    private void initView() {
    }

    private void initVariable() {
        passwordEye = findViewById(R.id.edit_password_eye);
        mEmail= (EmailEditText) findViewById(R.id.edit_email);
        mVerificationCode= (EditText) findViewById(R.id.edit_code);
        mPassword= (PasswordEditTextNew) findViewById(R.id.edit_password);
        mPassword.setStatus(true);
        mGetVerificationCode= (TextView) findViewById(R.id.get_verification_code);
        mRegist= (Button) findViewById(R.id.regist);
        mProtocol= (TextView) findViewById(R.id.protocol_text);
        mProtocolCheckBox= (CheckBox) findViewById(R.id.protocol_checkbox);
        mGotoAccountLogin= (RelativeLayout) findViewById(R.id.goto_account_login);

        // Each cached value is read, written into its field and then overwritten with "", so
        // values left by toProtocolActivity are restored only once.
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getValue("account_register_account"))){
            mEmail.setText(CacheUtil.getInstance().getValue("account_register_account"));
            CacheUtil.getInstance().setValue("account_register_account","");
        }
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getValue("account_register_password"))){
            mPassword.setText(CacheUtil.getInstance().getValue("account_register_password"));
            CacheUtil.getInstance().setValue("account_register_password","");
        }
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getValue("account_register_verification_code"))){
            mVerificationCode.setText(CacheUtil.getInstance().getValue("account_register_verification_code"));
            CacheUtil.getInstance().setValue("account_register_verification_code","");
        }
    }

    private void initListener() {
        passwordEye.setOnClickListener(this);
        mGetVerificationCode.setOnClickListener(this);
        mRegist.setOnClickListener(this);
        mProtocol.setOnClickListener(this);
        mProtocolCheckBox.setOnCheckedChangeListener(this);
        mGotoAccountLogin.setOnClickListener(this);
    }

    private void getVerificationCode() {
        String emailText = mEmail.getText().toString().trim();
        // The email is trimmed before these checks and before it is sent, so an address typed with
        // spaces around it is still accepted.
        if ("".equals(emailText)) {
            ToastUtil.showLongToast(getContext(), R.string.velvonex_email_null_limit);
            return;
        }
        if (!Validator.validateEmail(emailText)) {
            ToastUtil.showLongToast(getContext(), R.string.velvonex_email_illegal_limit);
            return;
        }
        ((BaseActivity) getContext()).showMyDialog(R.string.velvonex_request_verification_code_process);
        Model model = new Model(getContext());
        model.getUser().setEmail(emailText);
        model.getVerify().setWay("email");
        model.getVerify().setApi_action("register");
        // The verify section is set to way "email" and action "register", the same values regist
        // sends with the code.
        AccountAction.getInstance().requestVerificationCode(getContext(), model, innerCallBack);
    }

    private void regist(){
        if (!verifyInput()){
            return;
        }
        InputMethodManager imm= (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before the progress dialog is shown.
        imm.hideSoftInputFromWindow(mEmail.getWindowToken(),0);
        ((BaseActivity)getContext()).showMyDialog(R.string.velvonex_regist_process);
        Model model = new Model(getContext());
        // The password goes through StringUtil.generatePassword before it is sent, while the email
        // and code are sent as trimmed text.
        model.getUser().setPassword(StringUtil.generatePassword(mPassword.getText().toString().trim()));
        model.getUser().setEmail(mEmail.getText().toString().trim());
        model.getUser().setUser_from("email");
        model.getUser().setUser_type(0);
        model.getVerify().setApi_action("register");
        model.getVerify().setCode(mVerificationCode.getText().toString().trim());
        model.getVerify().setWay("email");
        AccountAction.getInstance().register(getContext(),model,innerCallBack);
    }

    /**
     * Handles the replies to both requests this view makes. Codes 0, 1, 4, 6 and 7 hide the
     * progress dialog. Code 3 leaves it up and goes on to log in, and code 6 also starts the 60
     * second resend countdown. Any other code is ignored.
     */
    private ApiCallBack<LoginResult> innerCallBack = new ApiCallBack<LoginResult>() {
        @Override
        public void onFinished(int resultCode, LoginResult loginResult) {
            switch (resultCode){
                case 0:
                    ((BaseActivity)getContext()).hideMyDialog();
                    mApiCallBack.onFinished(resultCode,loginResult);
                    break;
                case 1:
                    ((BaseActivity)getContext()).hideMyDialog();
                    ToastUtil.showShortToast(getContext(), loginResult.getMessage());
                    break;
                case 4:
                    ((BaseActivity)getContext()).hideMyDialog();
                    ToastUtil.showLongToast(getContext(), loginResult.getMessage());
                    break;
                case 3:
                    // Sends event 28, then logs in with the account carried in the reply; the
                    // login result goes straight to mApiCallBack, not back through this switch.
                    EventObservable.getInstance().sendEventMessage(28, getContext());
                    login(loginResult.getAccount());
                    break;
                case 7:
                    ToastUtil.showShortToast(getContext(), loginResult.getMessage());
                    ((BaseActivity)getContext()).hideMyDialog();
                    break;
                case 6:
                    countDown();
                    ToastUtil.showShortToast(getContext(), R.string.velvonex_request_verification_code_success);
                    ((BaseActivity)getContext()).hideMyDialog();
                    break;
            }
        }
    };

    /**
     * Builds a login Model from the returned account. The email fills nick name, user name and
     * email, and the account's password is passed as it is, without generatePassword.
     */
    private void login(Account account){
        Model model = new Model(getContext());
        model.getUser().setUser_from("email");
        model.getUser().setUser_type(0);
        model.getUser().setNick_name(account.getEmail());
        model.getUser().setUser_name(account.getEmail());
        model.getUser().setEmail(account.getEmail());
        model.getUser().setPassword(account.getPassword());
        AccountAction.getInstance().login(getContext(),model,1,mApiCallBack);
    }

    private boolean verifyInput(){
        // Checks run in a fixed order and stop at the first failure, so one toast at a time names
        // the first bad field. The email checks here use the untrimmed text, and the code and
        // password checks trim first.
        if (mEmail.getText().toString().isEmpty()){
            ToastUtil.showLongToast(getContext(), R.string.velvonex_email_null_limit);
            return false;
        }
        if (!Validator.validateEmail(mEmail.getText().toString())){
            ToastUtil.showLongToast(getContext(),R.string.velvonex_email_illegal_limit);
            return false;
        }
        if (mVerificationCode.getText().toString().isEmpty()){
            ToastUtil.showLongToast(getContext(),R.string.velvonex_verification_code_null_limit);
            return false;
        }
        if (!Validator.validateVerificationCode(mVerificationCode.getText().toString().trim())){
            ToastUtil.showLongToast(getContext(),R.string.velvonex_verification_code_error);
            return false;
        }
        if (mPassword.getText().toString().isEmpty()){
            ToastUtil.showLongToast(getContext(), R.string.velvonex_password_null_limit);
            return false;
        }

        if (!Validator.validatePassword(mPassword.getText().toString().trim())){
            ToastUtil.showLongToast(getContext(),R.string.velvonex_password_length_limit);
            return false;
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        isCheck=isChecked;
        // Turning the checkbox off greys out the register button and makes it unclickable, so
        // regist cannot run until the terms are accepted again.
        if(isCheck){
            mRegist.setBackgroundResource(R.drawable.velvonex_button_orange);
            mRegist.setClickable(true);
        }else{
            mRegist.setBackgroundResource(R.drawable.velvonex_button_gray);
            mRegist.setClickable(false);
        }
    }

    /**
     * The handler and timer are created lazily and kept in fields so onDetachedFromWindow can stop
     * them. The label stays unclickable until MHandler sees a tick of 0.
     */
    private void countDown() {
        if (mHandler == null) {
            mHandler = new MHandler(this);
        }
        if (mTimer == null) {
            mTimer = new Timer(true);
        }
        mGetVerificationCode.setClickable(false);
        mTimer.schedule(new TimerTask() {
            // Each tick posts the current value and then decrements it: ticks carry 60, 59, … down
            // to 0 (61 messages, one per second starting at once), and after the 0 tick time is -1
            // and the task cancels itself.
            private int time = 60;

            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = TIME_TASK;
                message.arg1 = time;
                mHandler.sendMessage(message);
                time--;
                if (time < 0) {
                    cancel();
                }
            }
        }, 0, 1000);
    }

    /**
     * Static, and holds the view only through a WeakReference, so a pending message does not keep
     * the view alive. A Handler built this way runs on the looper of the thread that created it,
     * not on the Timer thread.
     */
    private static class MHandler extends Handler {
        WeakReference<AccountRegistView> weakReference;

        MHandler(AccountRegistView accountRegistView) {
            weakReference = new WeakReference<>(accountRegistView);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountRegistView accountRegistView = weakReference.get();
            switch (msg.what) {
                case TIME_TASK:
                    // The 0 tick puts back the "get" text, the orange colour and clickability; any
                    // other tick shows the remaining seconds in grey.
                    if (msg.arg1 == 0) {
                        accountRegistView.mGetVerificationCode.setText(R.string.velvonex_get);
                        accountRegistView.mGetVerificationCode.setClickable(true);
                        accountRegistView.mGetVerificationCode.setTextColor(accountRegistView.getContext().getResources().getColor(R.color.velvonex_text_orange));
                    } else {
                        accountRegistView.mGetVerificationCode.setText(accountRegistView.getContext().getString(R.string
                                .velvonex_try_again, msg.arg1));
                        accountRegistView.mGetVerificationCode.setTextColor(Color.GRAY);
                    }
                    break;
            }
        }
    }


    /**
     * Checking the box first means the terms count as accepted when this view is rebuilt. The
     * three field values are saved under the keys initVariable reads, so the form comes back
     * filled after the protocol screen. The current activity is finished and ProtocolActivity
     * starts with no transition animation.
     */
    private void toProtocolActivity() {
        if (!isCheck){
            mProtocolCheckBox.setChecked(true);
        }
        ((Activity)getContext()).finish();
        CacheUtil.getInstance().setValue("account_register_account",mEmail.getText().toString().trim());
        CacheUtil.getInstance().setValue("account_register_password",mPassword.getText().toString().trim());
        CacheUtil.getInstance().setValue("account_register_verification_code",mVerificationCode.getText().toString().trim());
        Intent intent = new Intent(getContext(), ProtocolActivity.class);
        getContext().startActivity(intent);
        ((BaseActivity)getContext()).overridePendingTransition(0,0);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.get_verification_code) {
            getVerificationCode();
            // Event 59 is sent on every tap, even when getVerificationCode returned early on a bad
            // email.
            EventMessage eventMessage = new EventMessage(59, getContext());
            EventObservable.getInstance().notifyObservers(eventMessage);
        } else if (i == R.id.regist) {
            String password = mPassword.getText().toString();
            // The raw password must pass StringUtil.checkInput before regist runs. Event 60 is
            // sent whenever that check passes, even if verifyInput then stops the request.
            if (StringUtil.checkInput(mContext, password)) {
                regist();
                EventMessage eventMessage = new EventMessage(60, getContext());
                EventObservable.getInstance().notifyObservers(eventMessage);
            }
        } else if (i == R.id.protocol_text) {
            toProtocolActivity();
        } else if (i == R.id.goto_account_login) {
            // Code 21 with a null result tells the caller to switch to the login screen.
            mApiCallBack.onFinished(21, null);
        } else if (i == R.id.edit_password_eye) {
            passwordEyeClick = !passwordEyeClick;
            // The eye icon and PasswordEditTextNew.transformStatus get the same flag, so the icon
            // always matches the field's mode.
            passwordEye.setBackground(passwordEyeClick ? getResources().getDrawable(R.drawable.enable_password_orange) : getResources().getDrawable(R.drawable.disable_password));
            mPassword.transformStatus(passwordEyeClick);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer is nulled after cancel so a later countDown builds a new one, because a
        // cancelled Timer cannot take new tasks.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mHandler != null) {
            // Removing queued ticks stops MHandler from updating the label after the view has left
            // the window.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

}
