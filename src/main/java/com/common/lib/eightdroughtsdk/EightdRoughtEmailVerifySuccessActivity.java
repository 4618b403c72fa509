/*
 * Last screen of email verification: it shows the confirmed address, passed in as an extra by
 * start(), and finishes when the finish button is pressed.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.common.lib.eightdroughtutils.ResourceIds;

public class EightdRoughtEmailVerifySuccessActivity extends BaseActivity {
    private TextView emailText;
    private TextView finishButton;
    private String email;

    public static void start(Activity activity,String email){
        // With a null activity nothing happens, so no screen opens.
        if (activity!=null) {
            Intent intent = new Intent(activity, EightdRoughtEmailVerifySuccessActivity.class);
            intent.putExtra("email",email);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void initViews() {
        emailText = (TextView) findViewByResName("tv_success_email");
        finishButton = (TextView) findViewByResName("tv_finish");
        setTitleOrLogo(false,"帳號安全驗證");
    }

    @Override
    protected void initData() {
        // The "email" key must match the one start() writes; the value is shown by initExtras.
        email=getIntent().getStringExtra("email");
    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_email_verify_success");
    }

    @Override
    protected void initExtras() {
        emailText.setText(email);
    }

    @Override
    protected void bindListeners() {
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==ResourceIds.getViewId(this,"tv_finish")){
            finish();
        }
    }
}
