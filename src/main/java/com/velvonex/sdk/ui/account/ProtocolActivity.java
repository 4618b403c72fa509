/*
 * Shows the user agreement, read from a raw text resource, in a scrollable TextView under a fixed
 * title. Leaving by the back key or the back icon records in CacheUtil that the user came from
 * this screen, opens the login and register UI through an account action class loaded by
 * reflection, and then finishes.
 */
package com.velvonex.sdk.ui.account;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.sdk.configuration.ActionClassConfiguration;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.CacheUtil;
import com.velvonex.sdk.utils.FileUtils;
import com.velvonex.sdk.utils.Log;

import java.lang.reflect.Method;

public class ProtocolActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mProtocolTextView;
    private TextView titleTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_protocol);
        initVariable();
        initView();
        initListener();
    }

    @Override
    public void initVariable() {
        mBack = (ImageView) findViewById(R.id.back);
        titleTv = (TextView) findViewById(R.id.title_tv);
        mProtocolTextView = (TextView) findViewById(R.id.protocol_text);
        mProtocolTextView.setMovementMethod(ScrollingMovementMethod.getInstance());//设置TextView滚动
        // The agreement text is loaded into the view during setup, so it is already shown when the
        // screen first appears.
        FileUtils.getRawTextToView(this, R.raw.velvonex_right_protocol, mProtocolTextView);
        titleTv.setText(R.string.velvonex_user_agreement_title);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The FROM_PROTOCOL_ACTIVITY entry is written before the login UI is launched, so it is
        // already set when that UI starts.
        CacheUtil.getInstance().setValue("FROM_PROTOCOL_ACTIVITY", ProtocolActivity.class.getName());
        toAccountLoginAndRegistActivity();
        finish();
    }

    private void toAccountLoginAndRegistActivity() {
        String action = "accountAction";
        // The class name comes from the accountAction property. That class needs a static
        // no-argument getInstance and a public no-argument invokeLoginAndRegisterUI. A missing
        // property gives a null name and Class.forName throws. Every failure is logged and caught,
        // and onBackPressed still finishes.
        String className = ActionClassConfiguration.newInstance().getProperties().getProperty(action);
        try {
            Class<?> actionClass = Class.forName(className);
            Method methodGetInstance = actionClass.getDeclaredMethod("getInstance");
            // The receiver is null because getInstance is static; its return value then becomes
            // the receiver for invokeLoginAndRegisterUI.
            Object object = methodGetInstance.invoke(null);
            Method method = actionClass.getMethod("invokeLoginAndRegisterUI");
            method.invoke(object);

        } catch (Exception e) {
            Log.e("toAccountLoginAndRegistActivity error " + e);
            e.printStackTrace();
        }

    }


}
