/*
 * Shows the email address passed in the launching Intent and closes itself when its button is
 * pressed. If no login token is stored in shared preferences, it opens the login screen first. The
 * token is read once in initData and checked only at click time, so a token saved after the screen
 * opened is not seen.
 */
package com.common.lib.eightdroughtsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ResourceIds;

public class EightdRoughtFinishEmailFindActivity extends BaseActivity {

    private Context context = this;
    //  初始化变量
    private String token;
    private String email;
    //     view
    private View finishButton;
    private TextView finishText;

    //  初始化布局的数据
    @Override
    protected void initViews() {
        finishButton = findViewByResName("finish_emali_button");
        finishText = (TextView) findViewByResName("finish_emali_text");
    }

    // 初始化data
    @Override
    protected void initData() {
        // An empty string is the default, so a missing token counts as logged out in onClick.
        token = (String) SharedPreferenceUtil.getPreference(context, "token", "");
    }

    // 布局文件
    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_finishemailcode");
    }

    // 接受传递过来的值
    @Override
    protected void initExtras() {
        Intent intent = getIntent();
        email = intent.getStringExtra("email");
        L.e("email  ----  >   " + email);
        // finishText must already be bound by initViews, or this call throws.
        finishText.setText(email);
    }

    // 给控件绑定事件
    @Override
    protected void bindListeners() {
        finishButton.setOnClickListener(this);
    }

    // 点击事件中转
    @Override
    public void onClick(View v) {

        if (v.getId() == ResourceIds.getViewId(context, "finish_emali_button")) {
            // With no token, the login activity is started, and CLEAR_TOP removes any screens
            // above an existing instance of it, before this one closes. With a token the screen
            // just closes.
            if (TextUtils.isEmpty(token)){
                Intent intent = new Intent(context, EightdRoughtSDKLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }
    }
}
