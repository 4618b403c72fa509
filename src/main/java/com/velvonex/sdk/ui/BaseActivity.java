package com.velvonex.sdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.utils.Log;

import java.io.Serializable;

/**
 * Base of the SDK screens. Subclasses find their views in initVariable, fill them in initView and
 * set listeners in initListener, and call the three themselves from onCreate.
 *
 * Screens open each other with startActivityForResult(Class, Bundle), which passes the bundle as
 * extra "action_params" under ACTIVITY_REQUEST_CODE. A login result (RESULT_OK) that comes back
 * under that code is handed on to this screen's own caller, so a login made several screens deep
 * reaches the game through the whole chain.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Differs from 0 (AccountMemoryActivity) and 1 (GoogleLogin RC_SIGN_IN), so only results of
     * screens opened through startActivityForResult(Class, Bundle) are handed on.
     */
    private static final int ACTIVITY_REQUEST_CODE = 1001;

    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    public abstract void initVariable();

    public abstract void initView();

    public abstract void initListener();

    /**
     * Returns a login result to the caller: RESULT_OK with "status_code", "user_info" and the
     * "login_from" this screen was opened with, then finishes.
     */
    public <T> void handlerResult(int statusCode, T data) {
        Intent intent = new Intent();
        intent.putExtra("status_code", statusCode);
        if (data instanceof Serializable) {
            intent.putExtra("user_info", (Serializable) data);
        }
        intent.putExtra("show_auto_login_dialog", statusCode == 0);
        Bundle params = getIntent().getBundleExtra("action_params");
        if (params != null && params.getSerializable("login_from") instanceof LoginFrom) {
            intent.putExtra("login_from", params.getSerializable("login_from"));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    public void showMyDialog(int stringResId) {
        // A dialog shown on a finishing activity would attach a window that is about to go away.
        if (isFinishing()) {
            return;
        }
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
        }
        mDialog.setMessage(getString(stringResId));
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void hideMyDialog() {
        try {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens cls with params as extra "action_params"; its result comes back to onActivityResult
     * under ACTIVITY_REQUEST_CODE.
     */
    public void startActivityForResult(Class<?> cls, Bundle params) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("action_params", params);
        startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen opened by this one finished with a login result: pass it on unchanged and
        // close, so it travels back to whoever opened this screen.
        if (requestCode == ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            Log.d(getClass().getSimpleName() + " pass on login result, status_code = "
                    + data.getIntExtra("status_code", 1));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }
}
