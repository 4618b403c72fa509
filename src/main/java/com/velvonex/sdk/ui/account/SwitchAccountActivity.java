/*
 * Lets the user switch accounts through Facebook, Google or the account login and register screen,
 * then returns the logged-in user to the caller through setResult. The Facebook and Google buttons
 * call AccountAction.login with mApiCallBack, and that callback drives the flow from there.
 * Statuses 16 and 18 carry a third-party result, which otherPlatformLogin turns into a server
 * login that reports back to the same callback. Status 0 packs the result into the result intent
 * and finishes. The ILogin kept from login receives onActivityResult, and initIntent can jump
 * straight to the login and register screen.
 */
package com.velvonex.sdk.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ToastUtil;

public class SwitchAccountActivity extends BaseActivity implements View.OnClickListener {

    private Button mFacebookLogin;
    private Button mGoogleLogin;
    private Button mAccountLogin;

    private Context mContext;
    private ILogin mILogin;

    /**
     * Set from the "from_auto_login" extra; when true, a Facebook or Google tap first calls
     * signOut for that platform before starting the login.
     */
    private boolean mFromAutoDialog;


    private ApiCallBack<LoginResult> mApiCallBack = new ApiCallBack<LoginResult>() {

        @Override
        public void onFinished(int status, LoginResult loginResult) {
            Log.d("SwitchAccountActivity mApiCallBack, statusCode = " + status + ", loginResult = " + loginResult);
            switch (status) {
                // Statuses 17 and 19 are passed back into this callback as status 1, so they end
                // like a failure: the dialog is hidden and the message is toasted.
                case 17:
                    //暂时处理为用户取消
                    mApiCallBack.onFinished(1, loginResult);
                    break;
                case 19:
                    mApiCallBack.onFinished(1, loginResult);
                    break;
                // 16 (Facebook) and 18 (Google) carry a third-party result that still needs a
                // server login of type 2 or 3. That request reports its final status back to this
                // callback.
                case 16:
                    otherPlatformLogin(loginResult, 2);
                    break;
                case 18:
                    otherPlatformLogin(loginResult, 3);
                    break;
                // Only status 0 finishes the activity. Statuses 1, 2 and 4 leave the screen open
                // so the user can choose again, and other statuses are ignored.
                case 0:
                    hideMyDialog();
                    handlerResult(status, loginResult);
                    break;
                case 1:
                    hideMyDialog();
                    ToastUtil.showShortToast(mContext, loginResult.getMessage());
                    break;
                case 2:
                    hideMyDialog();
                    ToastUtil.showShortToast(mContext, loginResult.getMessage());
                    break;
                case 4:
                    hideMyDialog();
                    Log.d("AccountIndexActivity receive register fail callback, the error msg is " + loginResult.toString());
                    ToastUtil.showLongToast(mContext, loginResult.getMessage());
                    break;

            }
        }
    };

    /**
     * For loginType 2 it sets user type 2, source "facebook" and the account's temp token as the
     * Facebook access token. For 3 it sets type 3 and source "google" with no token. Nick name,
     * user name and openid come from the result's account for either type. The progress dialog
     * shown here is hidden when the callback receives status 0, 1, 2 or 4.
     */
    private void otherPlatformLogin(LoginResult loginResult, int loginType) {
        Model model = new Model(this);
        if (loginType == 2) {
            Log.d("facebook login request");
            model.getUser().setUser_type(2);
            model.getUser().setUser_from("facebook");
            model.getFacebook().setAccess_token(loginResult.getAccount().getTempToken());
        } else if (loginType == 3) {
            Log.d("google login request");
            model.getUser().setUser_type(3);
            model.getUser().setUser_from("google");
        }
        model.getUser().setNick_name(loginResult.getAccount().getNickName());
        model.getUser().setUser_name(loginResult.getAccount().getUserName());
        model.getUser().setOpenid(loginResult.getAccount().getOpenId());
        showMyDialog(R.string.velvonex_login_process);
        AccountAction.getInstance().otherPlatformLogin(mContext, model, mApiCallBack);

    }


    @Override
    public <T> void handlerResult(int status, T data) {
        // The caller reads user_info, status_code, show_auto_login_dialog (always true) and
        // login_from 3 from this intent after the activity finishes.
        LoginResult loginResult = ((LoginResult) data);
        Intent intent = new Intent();
        intent.putExtra("user_info", loginResult);
        intent.putExtra("status_code", status);
        intent.putExtra("show_auto_login_dialog", true);
        intent.putExtra("login_from", new LoginFrom(3));
        this.setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_switch_account);
        initIntent();
        initVariable();
        initListener();
        initView();
        EventObservable.getInstance().sendEventMessage(6, this);
    }

    private void initIntent() {
        // A missing "action_params" bundle throws inside this try and is only printed, so the
        // defaults stay: no redirect and mFromAutoDialog false.
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getBundleExtra("action_params");
            // When key "8" is true, the login and register screen opens straight away on top of
            // this one.
            boolean isGotoLoginAndRegister = bundle.getBoolean("8", false);
            if (isGotoLoginAndRegister) {
                gotoLoginAndRegisterUI();
            }

            //从登录框过来则需要忘记自动登录
            boolean fromAutoDialog = bundle.getBoolean("from_auto_login", false);
            if (fromAutoDialog) {
                mFromAutoDialog = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initVariable() {
        mContext = this;
        mFacebookLogin = (Button) findViewById(R.id.facebook_btn);
        mGoogleLogin = (Button) findViewById(R.id.google_btn);
        mAccountLogin = (Button) findViewById(R.id.account_btn);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        mFacebookLogin.setOnClickListener(this);
        mGoogleLogin.setOnClickListener(this);
        mAccountLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.facebook_btn) {
            if (mFromAutoDialog) {
                AccountAction.getInstance().signOut(this, 2);
            }
            // The returned ILogin is kept so that onActivityResult can pass activity results on to
            // it.
            mILogin = AccountAction.getInstance().login(this, new Model(this),
                    2, mApiCallBack);
            EventObservable.getInstance().sendEventMessage(53, this);
        } else if (id == R.id.google_btn) {
            if (mFromAutoDialog) {
                AccountAction.getInstance().signOut(this, 3);
            }
            mILogin = AccountAction.getInstance().login(this, new Model(this),
                    3, mApiCallBack);
            EventObservable.getInstance().sendEventMessage(54, this);
        } else if (id == R.id.account_btn) {
            gotoLoginAndRegisterUI();
        }
    }

    private void gotoLoginAndRegisterUI() {
        Bundle bundle = new Bundle();
        // Passes this class name and login_from 3 to the login and register screen, which is
        // started for a result.
        bundle.putString("src_activity", getClass().getName());
        bundle.putSerializable("login_from", new LoginFrom(3));
        startActivityForResult(AccountLoginAndRegistActivity.class, bundle);
        EventObservable.getInstance().sendEventMessage(55, this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the ILogin from the last Facebook or Google tap. Before any tap mILogin is
        // null and nothing is passed on.
        if (mILogin != null) {
            mILogin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
