/*
 * Shows the signed-in account's name and forwards what this screen was started with: the confirm
 * button opens EightdRoughtFbUpdatePasswordActivity with the same name, password and data extras
 * under request code 1009, then closes this screen.
 */
package com.common.lib.eightdroughtsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.common.lib.DataStore;
import com.common.lib.eightdroughtutils.ResourceIds;

/**
 * fast login 示意页
 */
public class EightdRoughtSdkFbloginShowActivity extends BaseActivity {

    /**
     * name, password and data are read from the launching intent in initData and passed on
     * unchanged; each is null when its extra was not supplied.
     */
    private String name;
    private String password;
    private Context context = this;
    private Button confirmButton;
    private String data;
    private TextView fbAccountText;

    @Override
    protected void initViews() {

        confirmButton = (Button) findViewByResName("confirm_change_btn");
        fbAccountText= (TextView) findViewByResName("fbaccount_text");
        confirmButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(DataStore.getInstance().getUserInfo().getName())){
            fbAccountText.setText(DataStore.getInstance().getUserInfo().getName());
        }
    }

    @Override
    protected void initData() {
        name = getIntent().getStringExtra("name");
        password = getIntent().getStringExtra("password");
        data=getIntent().getStringExtra("data");

    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_sdkfbloginshow");
    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.getViewId(context, "confirm_change_btn")) {
            Intent intent = new Intent(this, EightdRoughtFbUpdatePasswordActivity.class);
            intent.putExtra("name", name);
            intent.putExtra("password", password);
            intent.putExtra("data",data);
            startActivityForResult(intent, 1009);
            finish();
        }

    }
}
