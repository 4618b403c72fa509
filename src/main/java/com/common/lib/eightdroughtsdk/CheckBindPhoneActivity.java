/*
 * Prompt screen, from the activity_checkbindphone layout, asking the player to bind a phone
 * number. The bind-mobile data in DataStore decides whether the do-not-remind area appears: an
 * is_force of 1 hides it, any other value shows it, and without that data the layout's default
 * visibility stays. One button closes the prompt; the other opens BindPhoneActivity.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.common.lib.DataStore;
import com.common.lib.eightdroughtutils.ResourceIds;

/**
 * 提示绑定手机号的界面
 * <p>
 */
public class CheckBindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatTextView accountSecurityText, saveStartText;
    private View notRemindLayout;

    //进入活动 1002 的代码
    public static void start(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, CheckBindPhoneActivity.class);
            DataStore.getInstance().setContext(activity);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Uses request code 1002, the same code BindPhoneActivity launches with.
            activity.startActivityForResult(intent, 1002);
        }
    }

    @Override
    protected void initViews() {
        accountSecurityText = (AppCompatTextView) findViewByResName("account_security");
        saveStartText = (AppCompatTextView) findViewByResName("view_save_start_game");
        notRemindLayout = findViewByResName("textnotremind_rl");
        // Only the bean is null-checked, so when the bean is present its data must be too.
        if (DataStore.getInstance().getBindMobileBean() != null) {

            if (1 == DataStore.getInstance().getBindMobileBean().getData().getIs_force()) {
                notRemindLayout.setVisibility(View.GONE);
            } else {
                notRemindLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_checkbindphone");
    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void bindListeners() {
        // notRemindLayout gets no listener here, so onClick handles taps from just these two
        // views.
        accountSecurityText.setOnClickListener(this);
        saveStartText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.getViewId(activity, "view_save_start_game")) {
            finish();
        } else if (v.getId() == ResourceIds.getViewId(activity, "account_security")) {
            // Started from this prompt, so BindPhoneActivity's result comes back here under code
            // 1002 while the prompt stays underneath.
            BindPhoneActivity.start(activity);
        }
    }
}
