/*
 * Login entry screen offering guest quick login, Facebook, Google and a link to the
 * account/password screen. Every request goes through AccountAction and reports to the shared
 * mApiCallBack. The status code there decides the next step: return the result to the caller and
 * finish, show an error, or chain a second request. A guest registration is followed by a login or
 * by AccountMemoryActivity, and codes 16 and 18 trigger the server-side Facebook or Google login.
 * Child-activity results come back through onActivityResult, and each button also sends an event
 * through EventObservable.
 */
package com.velvonex.sdk.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.ToastUtil;

/**
 * 处理fastlogin、若已登陆、则进入游戏跳至主界面
 */
public class AccountIndexActivity extends BaseActivity implements View.OnClickListener{

    private Context mContext;

    private Button   mFastLogin;
    private Button   mFacebookLogin;
    private Button   mGoogleLogin;
    private Button   mAccountLogin;
    private LinearLayout mRootView;
    /**
     * Handle returned by the most recent Facebook or Google login. onActivityResult forwards
     * results to it so that the platform flow can complete.
     */
    private ILogin mILogin;
    //从协议页面-切换账户
    private boolean mFromIndexProtocol;


    /**
     * Central dispatcher for every request started here, including the chained ones it starts
     * itself. As a result, one button press can pass through it several times.
     */
    private ApiCallBack<LoginResult> mApiCallBack = new ApiCallBack<LoginResult>() {
        @Override
        public void onFinished(int statusCode, LoginResult loginResult) {
            Log.d("AccountIndexActivity mApiCallBack, statusCode = " + statusCode + ", loginResult = " + loginResult);
            switch (statusCode) {
                case 0:
                    hideMyDialog();
                    handlerResult(statusCode, loginResult);
                    break;
                case 2:
                    hideMyDialog();
                    ToastUtil.showShortToast(mContext, loginResult.getMessage());
                    break;

                // Besides showing the message, status 1 clears all stored user info.
                case 1:
                    hideMyDialog();
                    ToastUtil.showShortToast(mContext, loginResult.getMessage());
                    AccountManager.newInstance().clearAllUserInfo();

                    break;

                // For user type 1, the screen is hidden and made transparent, and
                // AccountMemoryActivity is opened with the account. Its 9191 result later triggers
                // login. Other types log in immediately. Either way, the fast-login button is
                // enabled again.
                case 3:
                    mFastLogin.setEnabled(true);
                    if (loginResult.getAccount().getUserType().intValue() == 1) {
                        hideMyDialog();
                        mRootView.setVisibility(View.INVISIBLE);
                        mRootView.setBackgroundResource(R.drawable.velvonex_activity_transparent);
                        screenShots(loginResult);
                    } else {
                        login(loginResult.getAccount());
                    }

                    break;
                // Codes 16 and 18 start the server login for Facebook (2) and Google (3). Codes 17
                // and 19 are replayed as status 1, so they show the message and clear the stored
                // user info.
                case 16:
                    otherPlatformLogin(loginResult, 2);
                    break;
                case 17:
                    mApiCallBack.onFinished(1, loginResult);
                    break;
                case 18:
                    otherPlatformLogin(loginResult, 3);
                    break;
                case 19:
                    mApiCallBack.onFinished(1, loginResult);
                    break;

                // A registration failure re-enables the fast-login button, which onClick disabled,
                // and shows the message as a long toast.
                case 4:
                    mFastLogin.setEnabled(true);
                    hideMyDialog();
                    Log.e("AccountIndexActivity receive register fail callback, the error msg is " + loginResult.toString());
                    ToastUtil.showLongToast(mContext, loginResult.getMessage());
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_account_index);
        initIntent();
        initVariable();
        initView();
        initListener();
        EventObservable.getInstance().sendEventMessage(1, this);
    }
    private void initIntent(){
        Bundle actionParams = getIntent().getBundleExtra("action_params");
        // The launching intent must carry an action_params bundle, because getBoolean is called on
        // it without a null check.
        boolean fromIndexProtocol = actionParams.getBoolean("from_index_protocol",false);
        if (fromIndexProtocol){
            mFromIndexProtocol = true;
        }
    }

    @Override
    public void initVariable() {
        mContext = this;
        mFastLogin = (Button) findViewById(R.id.fastlogin_btn);
        mRootView = (LinearLayout)findViewById(R.id.root_view);
        mFacebookLogin = (Button) findViewById(R.id.facebook_btn);
        mGoogleLogin = (Button) findViewById(R.id.google_btn);
        mAccountLogin = (Button) findViewById(R.id.account_login);

    }
    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        mFastLogin.setOnClickListener(this);
        mGoogleLogin.setOnClickListener(this);
        mFacebookLogin.setOnClickListener(this);
        mAccountLogin.setOnClickListener(this);
    }

    @Override
    public <T> void handlerResult(int statusCode, T loginResult) {
        LoginResult userResult = (LoginResult) loginResult;
        Intent data = new Intent();
        data.putExtra("user_info", userResult);
        data.putExtra("status_code", statusCode);
        data.putExtra("show_auto_login_dialog", true);
        data.putExtra("show_update_account_dialog", false);
        data.putExtra("login_from", new LoginFrom(1));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * 快速登陆
     */
    private void fastLogin(){
        // The button disabled in onClick stays disabled until the callback reports status 3 or 4.
        showMyDialog(R.string.velvonex_regist_process);
        Model model = new Model(this);
        AccountAction.getInstance().guestLogin(this, model, mApiCallBack);
    }

    private void screenShots(LoginResult loginResult){
        Intent intent = new Intent(AccountIndexActivity.this, AccountMemoryActivity.class);
        intent.putExtra("user_info", loginResult.getAccount());
        startActivityForResult(intent, 0);
    }

    /**
     * Logs in a guest account as user type 1. The user name also serves as the nickname, and the
     * stored password is passed through StringUtil.generatePassword rather than sent as stored.
     */
    private void login(Account account){
        Model model = new Model(this);
        model.getUser().setUser_from("tourist");

        model.getUser().setNick_name(account.getUserName());
        model.getUser().setUser_name(account.getUserName());
        model.getUser().setPassword(StringUtil.generatePassword(account.getPassword()));
        model.getUser().setUser_type(1);
        AccountAction.getInstance().login(mContext, model, 1, mApiCallBack);
    }

    /**
     * Type 2 sends the temporary token kept on the returned account as the Facebook access token.
     * Type 3 sends no token. Both send nickname, user name and openid.
     */
    private void otherPlatformLogin(LoginResult loginResult, int type) {
        Model model = new Model(this);
        if (type == 2) {//facebook登陆
            Log.d("facebook login request");
            model.getUser().setUser_type(2);
            model.getUser().setUser_from("facebook");
            model.getFacebook().setAccess_token(loginResult.getAccount().getTempToken());
        } else if (type == 3) {//google登陆
            Log.d("google login request");
            model.getUser().setUser_type(type);
            model.getUser().setUser_from("google");
        }
        model.getUser().setNick_name(loginResult.getAccount().getNickName());
        model.getUser().setUser_name(loginResult.getAccount().getUserName());
        model.getUser().setOpenid(loginResult.getAccount().getOpenId());
        showMyDialog(R.string.velvonex_login_process);
        AccountAction.getInstance().otherPlatformLogin(mContext, model, mApiCallBack);
    }
    @Override
    public void onClick(View view) {
        // Each branch starts its request and then sends its own event id: 47 for fast login, 49
        // for Facebook, 48 for Google and 55 for the account screen.
        if (view.getId() == R.id.fastlogin_btn){
            mFastLogin.setEnabled(false);
            fastLogin();
            EventObservable.getInstance().sendEventMessage(47, this);
        } else if (view.getId() == R.id.facebook_btn) {
            // When opened from the protocol page, the platform session is signed out first, so
            // that the platform login can pick a different account.
            if (mFromIndexProtocol){
                AccountAction.getInstance().signOut(AccountIndexActivity.this,2);
            }
            mILogin =  AccountAction.getInstance().login(this, new Model(this), 2, mApiCallBack);
            EventObservable.getInstance().sendEventMessage(49, this);
        } else if (view.getId() == R.id.google_btn) {
            if (mFromIndexProtocol){
                AccountAction.getInstance().signOut(AccountIndexActivity.this,3);
            }
            mILogin =  AccountAction.getInstance().login(this, new Model(this), 3, mApiCallBack);
            EventObservable.getInstance().sendEventMessage(48, this);
        } else if (view.getId() == R.id.account_login) {

            // The account screen is told which activity launched it and that the login comes from
            // index (LoginFrom 1).
            Bundle params = new Bundle();
            params.putString("src_activity", this.getClass().getName());
            params.putSerializable("login_from", new LoginFrom(1));
            startActivityForResult(AccountLoginAndRegistActivity.class, params);
            EventObservable.getInstance().sendEventMessage(55, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 9191 result carries an Account in user_info, and data must not be null here. That
        // account is logged in as a guest, and the result is not forwarded to mILogin.
        if (resultCode == 9191){
            Account account = (Account) data.getSerializableExtra("user_info");
            login(account);
            return;
        }
        if (mILogin != null){
            mILogin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
