/*
 * Intermediate forgot-password screen that shows an HTML-formatted tip and offers the email reset
 * path. Its button opens ForgetPasswordActivity. Its back icon and the system back key open
 * AccountLoginAndRegistActivity. Each of these passes along the LoginFrom received at launch.
 * handlerResult returns a login result to the caller as RESULT_OK and closes the screen.
 */
package com.velvonex.sdk.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.ui.BaseActivity;

public class PasswordTipActivity extends BaseActivity implements View.OnClickListener{

    private Button emailPassword;
    private TextView titleTv, text;
    private ImageView mBack;
    private LoginFrom loginFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_password_tip);
        initVariable();
        initListener();
        initView();
    }

    @Override
    public void initVariable() {
        Intent intent = getIntent();
        // The launching intent must carry an action_params bundle; its login_from entry becomes
        // loginFrom.
        loginFrom = (LoginFrom) intent.getBundleExtra("action_params").getSerializable("login_from");
        mBack = (ImageView) findViewById(R.id.back);
        text = (TextView) findViewById(R.id.text_1);
        emailPassword = (Button) findViewById(R.id.commit);
        titleTv = (TextView) findViewById(R.id.title_tv);
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
        emailPassword.setOnClickListener(this);
        // Title and tip text are set here, not in initView. The tip string is parsed as HTML so
        // its markup renders.
        titleTv.setText(R.string.velvonex_forget_password);
        text.setText(Html.fromHtml(getResources().getString(R.string.velvonex_forgot_tip)));
    }

    @Override
    public void initView() {

    }

    @Override
    public <T> void handlerResult(int statusCode, T t) {
        LoginResult loginResult = (LoginResult) t;
        Intent backIntent = new Intent();
        backIntent.putExtra("user_info", loginResult);
        backIntent.putExtra("status_code", statusCode);
        // Same result layout as ForgetPasswordActivity: user_info, status_code,
        // show_auto_login_dialog set to true, and login_from.
        backIntent.putExtra("show_auto_login_dialog", true);
        backIntent.putExtra("login_from", loginFrom);
        setResult(Activity.RESULT_OK, backIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            back();
        }else if (id == R.id.commit){
            Bundle bundle = new Bundle();
            bundle.putSerializable("login_from",loginFrom);
            startActivityForResult(ForgetPasswordActivity.class,bundle);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("login_from",loginFrom);
        startActivityForResult(AccountLoginAndRegistActivity.class,bundle);
    }
}
