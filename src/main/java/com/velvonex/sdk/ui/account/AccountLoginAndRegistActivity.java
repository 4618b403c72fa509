package com.velvonex.sdk.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.widget.AccountLoginView;
import com.velvonex.sdk.ui.widget.AccountRegistView;
import com.velvonex.sdk.utils.CacheUtil;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ToastUtil;

/**
 * Email account login and registration. Shows AccountLoginView or AccountRegistView and returns a
 * successful login to the caller with the login_from it was opened with.
 */
public class AccountLoginAndRegistActivity extends BaseActivity {

    private Context mContext;
    private FrameLayout mContainer;
    private LoginFrom mLoginFrom;

    /**
     * Status 0 is a login (also the one made right after registering), 1 a failed login, 27 asks
     * for the register view and 21 for the login view.
     */
    private ApiCallBack<LoginResult> mApiCallBack = new ApiCallBack<LoginResult>() {
        @Override
        public void onFinished(final int statusCode, final LoginResult loginResult) {
            Log.d("AccountLoginAndRegistActivity mApiCallBack, statusCode = " + statusCode + ", loginResult = " + loginResult);
            // Server answers may arrive off the main thread; the views and the result are handled
            // on it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleCallBack(statusCode, loginResult);
                }
            });
        }
    };

    private void handleCallBack(int statusCode, LoginResult loginResult) {
        switch (statusCode) {
            case 0:
                hideMyDialog();
                handlerResult(statusCode, loginResult);
                break;
            case 1:
                hideMyDialog();
                if (loginResult != null) {
                    ToastUtil.showShortToast(mContext, loginResult.getMessage());
                }
                break;
            case 27:
                EventObservable.getInstance().sendEventMessage(25, mContext);
                showRegistView();
                break;
            case 21:
                showLoginView();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_account_login_and_regist);
        initVariable();
        initView();
        initListener();
    }

    @Override
    public void initVariable() {
        mContext = this;
        mContainer = (FrameLayout) findViewById(R.id.login_regist_container);
        Bundle params = getIntent().getBundleExtra("action_params");
        if (params != null) {
            mLoginFrom = (LoginFrom) params.getSerializable("login_from");
        }
        // The game reads login_from on every successful login, so a screen opened without one
        // reports a login from the index screen.
        if (mLoginFrom == null) {
            mLoginFrom = new LoginFrom(1);
        }
    }

    @Override
    public void initView() {
        // ProtocolActivity marks its return: the user left the register view to read the
        // agreement, so the register view comes back with the values it cached.
        String fromProtocol = CacheUtil.getInstance().getValue("FROM_PROTOCOL_ACTIVITY");
        if (!TextUtils.isEmpty(fromProtocol)) {
            CacheUtil.getInstance().remove("FROM_PROTOCOL_ACTIVITY");
            showRegistView();
        } else {
            showLoginView();
        }
    }

    @Override
    public void initListener() {

    }

    public LoginFrom getLoginFrom() {
        return mLoginFrom;
    }

    /**
     * A new view is built on every switch: AccountRegistView stops its countdown timer when it
     * leaves the window and cannot restart it.
     */
    private void showLoginView() {
        mContainer.removeAllViews();
        mContainer.addView(new AccountLoginView(this, mApiCallBack),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        EventObservable.getInstance().sendEventMessage(21, this);
    }

    private void showRegistView() {
        mContainer.removeAllViews();
        mContainer.addView(new AccountRegistView(this, mApiCallBack),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        EventObservable.getInstance().sendEventMessage(27, this);
    }

    @Override
    public <T> void handlerResult(int statusCode, T t) {
        LoginResult loginResult = (LoginResult) t;
        Intent backIntent = new Intent();
        backIntent.putExtra("user_info", loginResult);
        backIntent.putExtra("status_code", statusCode);
        backIntent.putExtra("show_auto_login_dialog", true);
        backIntent.putExtra("login_from", mLoginFrom);
        setResult(Activity.RESULT_OK, backIntent);
        finish();
    }
}
