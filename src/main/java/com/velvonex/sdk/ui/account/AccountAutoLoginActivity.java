/*
 * Logs the stored account back in without user input and hands the outcome to the launching
 * activity through setResult. onCreate calls initVariable, which loads the saved account and
 * finishes with AUTO_LOGIN_CANCELED when there is nothing usable. If the account is usable,
 * continueGame shows a progress dialog and builds a login request whose fields depend on the
 * stored user type. The asynchronous reply arrives in mApiCallBack, which either returns RESULT_OK
 * with result extras through handlerResult or only shows a toast.
 */
package com.velvonex.sdk.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.AccessToken;
import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ToastUtil;

public class AccountAutoLoginActivity extends BaseActivity
        implements View.OnClickListener{

    /**
     * Result code meaning no login happened. It is sent when there is no usable stored account or
     * when building or sending the request throws.
     */
    public static final int AUTO_LOGIN_CANCELED= 2000;
    private Context mContext;
    private Account mAccount;
    private ProgressDialog mDialog;

    /**
     * Statuses 0 and 1 hide the dialog and finish through handlerResult; 1 also shows the server
     * message first. Status 2 shows a toast but leaves the activity open. Any other status is
     * ignored, so the progress dialog stays up.
     */
    private ApiCallBack<LoginResult> mApiCallBack = new ApiCallBack<LoginResult>() {
        @Override
        public void onFinished(int statusCode, LoginResult loginResult) {
            Log.d("AccountAutoLoginActivity mApiCallBack, statusCode = " + statusCode + ", loginResult = " + loginResult);
            switch (statusCode) {
                case 0:
                    hideMyDialog();
                    AccountAutoLoginActivity.this.handlerResult(statusCode, loginResult);
                    break;
                case 1:
                    hideMyDialog();
                    ToastUtil.showShortToast(mContext.getApplicationContext(), loginResult.getMessage());
                    handlerResult(statusCode, loginResult);
                    break;
                case 2:
                    hideMyDialog();
                    ToastUtil.showShortToast(mContext.getApplicationContext(), loginResult.getMessage());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
        // initVariable may already have called finish(). Returning here keeps continueGame from
        // reading a null or unusable mAccount.
        if (isFinishing()) {
            return;
        }
        initView();
        initListener();
        continueGame();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initVariable() {
        mContext = AccountAutoLoginActivity.this;
        mAccount = AccountManager.newInstance().getAccount();
        // Three conditions cancel the auto login: no stored account, an account that
        // AccountManager judges unavailable, or an empty nickname.
        if (mAccount == null || !AccountManager.newInstance().judgeAccountAvailable(this) || TextUtils
                .isEmpty(mAccount.getNickName())) {
            Log.d("Account is null, auto login cancel");
            setResult(AUTO_LOGIN_CANCELED, new Intent());
            finish();
        }
        // The dialog is created even on the cancel path. It is never shown there, because onCreate
        // returns before showing it.
        initDialog();

    }
    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Packs the result for the caller. show_auto_login_dialog is true only for status 0, so a
     * status-1 reply returns RESULT_OK with it false. LoginFrom(2) marks this path, whereas the
     * index screen uses 1.
     */
    @Override
    public <T> void handlerResult(int statusCode, T loginResult) {
        LoginResult userResult = (LoginResult) loginResult;
        Intent data = new Intent();
        data.putExtra("user_info", userResult);
        data.putExtra("status_code", statusCode);
        data.putExtra("show_auto_login_dialog", statusCode == 0);
        data.putExtra("login_from", new LoginFrom(2));
        setResult(Activity.RESULT_OK, data);

        finish();
    }

    @Override
    public void showMyDialog(int messageId) {
        // The string is resolved before the finishing check. Once the activity is finishing, the
        // dialog is never shown.
        String msg = getString(messageId);
        if(isFinishing()) {
            return;
        }

        // Lazy creation covers calls made before initDialog has run.
        if (mDialog == null) {
            initDialog();
        }
        mDialog.setMessage(msg);
        if(!mDialog.isShowing()) {
            mDialog.show();
        }

    }

    /**
     * Dismissing a dialog whose window belongs to a finishing or destroyed activity can throw. The
     * guards skip that case, and the catch swallows anything else.
     */
    @Override
    public void hideMyDialog() {
        try {
            if(isFinishing()) {
                return;
            }

            if(isDestroyed()) {
                return;
            }

            if(mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.getMessage();
        }

    }

    private void initDialog() {
        mDialog = new ProgressDialog(this);
        mDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss the spinner while a request is pending; only
        // the callback hides it.
        mDialog.setCancelable(false);
    }

    /**
     * The stored user type selects the request. Type 0 sends email and password, type 1 sends
     * guest user name and password, and every other value goes to the third-party login with the
     * stored openid.
     */
    private void continueGame() {
        try {
            showMyDialog(R.string.velvonex_login_process);
            int type = mAccount.getUserType();
            if (type == 0) {
                Model model = new Model(this);
                model.getUser().setUser_from("email");
                model.getUser().setUser_type(type);
                model.getUser().setNick_name(mAccount.getNickName());
                // For email accounts, both user_name and email are filled from the stored email.
                model.getUser().setUser_name(mAccount.getEmail());
                model.getUser().setEmail(mAccount.getEmail());
                model.getUser().setPassword(mAccount.getPassword());
                AccountAction.getInstance().login(this,model, 1,mApiCallBack);

            } else if (type == 1) {
                Model model = new Model(this);
                model.getUser().setUser_from("tourist");
                model.getUser().setUser_type(type);
                model.getUser().setNick_name(mAccount.getNickName());
                model.getUser().setUser_name(mAccount.getUserName());
                model.getUser().setPassword(mAccount.getPassword());
                AccountAction.getInstance().login(mContext,model,1,mApiCallBack);

            } else {
                Model model = new Model(this);
                if (type == 2) {//facebook登陆
                    Log.d("facebook login request");
                    // The current Facebook token is null when no Facebook session exists. The
                    // request is then sent without access_token.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        String token = AccessToken.getCurrentAccessToken().getToken();
                        model.getFacebook().setAccess_token(token);
                    }
                    model.getUser().setUser_type(2);
                    model.getUser().setUser_from("facebook");
                }else if (type == 3) {//google登陆
                    Log.d("google login request");
                    model.getUser().setUser_type(3);
                    model.getUser().setUser_from("google");
                } else if (type == 4) {
                    Log.d("naver login request");
                    model.getUser().setUser_type(4);
                    model.getUser().setUser_from("naver");
                } else if (type == 5) {
                    Log.d("twitter login request");
                    model.getUser().setUser_type(5);
                    model.getUser().setUser_from("twitter");
                } else if (type == 6) {
                    Log.d("huawei login request");
                    model.getUser().setUser_type(6);
                    model.getUser().setUser_from("huawei");
                } else if (type == 7) {
                    Log.d("kakao login request");
                    model.getUser().setUser_type(7);
                    model.getUser().setUser_from("kakao");
                }
                model.getUser().setNick_name(mAccount.getNickName());
                model.getUser().setUser_name(mAccount.getUserName());
                model.getUser().setOpenid(mAccount.getOpenId());
                // The dialog is already showing from the start of the method, so this call only
                // resets its message.
                showMyDialog(R.string.velvonex_login_process);
                AccountAction.getInstance().otherPlatformLogin(mContext, model, mApiCallBack);
            }



        } catch (Exception e) {
            // Any exception cancels the auto login, including one from unboxing a null user type.
            // The caller then sees AUTO_LOGIN_CANCELED instead of a hang.
            e.printStackTrace();
            setResult(AUTO_LOGIN_CANCELED, new Intent());
            finish();
        }
    }
}
