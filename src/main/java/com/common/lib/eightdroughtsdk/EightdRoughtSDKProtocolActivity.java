/*
 * Asks the user to accept two agreements before third-party login. The enter button is enabled
 * only while both checkboxes are ticked. Tapping enter with both ticked saves "is_agree_protocol"
 * as true, closes this screen and opens the third-party login screen. Tapping a protocol label
 * toggles its box, the arrows open the service and privacy pages, and back is ignored.
 */
package com.common.lib.eightdroughtsdk;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.common.lib.DataStore;
import com.common.lib.WebViewActivity;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtwidget.EightdRoughtLoginHeaderView;

/**
 * 功能说明：[sdk]用户协议选择界面
 */

public class EightdRoughtSDKProtocolActivity extends BaseActivity {

    /**
     * Header whose back button is hidden in initExtras; together with the empty onBackPressed,
     * this leaves no back route from the screen.
     */
    private EightdRoughtLoginHeaderView headerView;
    private CheckBox protocolOneCheckBox;
    private CheckBox protocolTwoCheckBox;
    private View protocolOneText;
    private View protocolTwoText;
    private View agreeAllText;
    private View enterButton;
    private View protocolOneArrow;
    private View protocolTwoArrow;


    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_sdk_protocol");
    }

    @Override
    protected void initViews() {
        headerView = (EightdRoughtLoginHeaderView) findViewByResName("login_header_view");
        protocolOneCheckBox = (CheckBox) findViewByResName("cb_protocol_one");
        protocolTwoCheckBox = (CheckBox) findViewByResName("cb_protocol_two");
        protocolOneText = findViewByResName("tv_protocol_one");
        protocolTwoText = findViewByResName("tv_protocol_two");
        agreeAllText = findViewByResName("tv_protocol_all_agree");
        enterButton = findViewByResName("tv_protocol_enter");
        protocolOneArrow = findViewByResName("iv_protocol_one_arrow");
        protocolTwoArrow = findViewByResName("iv_protocol_two_arrow");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initExtras() {
        headerView.hideBackButton();
    }

    @Override
    protected void bindListeners() {
        agreeAllText.setOnClickListener(this);
        protocolOneText.setOnClickListener(this);
        protocolTwoText.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        protocolOneArrow.setOnClickListener(this);
        protocolTwoArrow.setOnClickListener(this);
        // Both listeners re-check both boxes rather than using isChecked, so changes made from
        // code (all-agree, label taps) also update the enter button. Until a box changes, the
        // button keeps the enabled state set by the layout.
        protocolOneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (protocolOneCheckBox.isChecked() && protocolTwoCheckBox.isChecked()) {
                    enterButton.setEnabled(true);
                } else {
                    enterButton.setEnabled(false);
                }
            }
        });
        protocolTwoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (protocolOneCheckBox.isChecked() && protocolTwoCheckBox.isChecked()) {
                    enterButton.setEnabled(true);
                } else {
                    enterButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.getViewId(this, "tv_protocol_all_agree")) {
            // Setting both boxes fires both listeners, which enables the enter button.
            protocolOneCheckBox.setChecked(true);
            protocolTwoCheckBox.setChecked(true);
        } else if (v.getId() == ResourceIds.getViewId(this, "tv_protocol_enter")) {
            // Checks both boxes again, so entering does nothing unless both agreements are
            // accepted, whatever the button's enabled state.
            if (protocolOneCheckBox.isChecked() && protocolTwoCheckBox.isChecked()) {
                //判断用户是否协议过后，第二次进入游戏不再显示
                SharedPreferenceUtil.savePreference(EightdRoughtSDKProtocolActivity.this, "is_agree_protocol", true);
                // Saves the flag and closes this screen before starting login, so this screen is
                // not left beneath the login screen.
                finish();
                //执行第三方登陆操作
                EightdRoughtSDKOtherLoginActivity.start(this);
            }
        } else if (v.getId() == ResourceIds.getViewId(this, "tv_protocol_one")) {
            // Tapping a label flips its checkbox; the checkbox listener then updates the enter
            // button.
            if (protocolOneCheckBox.isChecked()) {
                protocolOneCheckBox.setChecked(false);
            } else {
                protocolOneCheckBox.setChecked(true);
            }
        } else if (v.getId() ==
                ResourceIds.getViewId(this, "tv_protocol_two")) {
            if (protocolTwoCheckBox.isChecked()) {
                protocolTwoCheckBox.setChecked(false);
            } else {
                protocolTwoCheckBox.setChecked(true);
            }
        } else if (v.getId() ==
                ResourceIds.getViewId(this, "iv_protocol_one_arrow")) {
            // Opens the service terms URL from DataStore without a language parameter, unlike the
            // login screen's link.
            new WebViewActivity.WebViewIntentBuilder().setContext(activity).setUrl(DataStore
                    .getInstance().getUrlData().getService()).start();
        } else if (v.getId() == ResourceIds.getViewId(this, "iv_protocol_two_arrow")) {
            // Opens the privacy policy URL held in DataStore's URL data.
            new WebViewActivity.WebViewIntentBuilder().setContext(activity).setUrl(DataStore
                    .getInstance().getUrlData().getPrivacy()).start();
        }
    }

    /**
     * Back is swallowed, so this screen closes only through the enter button.
     */
    @Override
    public void onBackPressed() {
        //不作处理
    }
}
