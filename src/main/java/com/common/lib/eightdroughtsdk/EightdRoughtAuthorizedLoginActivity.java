/*
 * Shows a signed-in account's credentials and lets the player either continue into the game or go
 * to the password-change screen. initData takes the login response JSON from the data extra and
 * the first saved account from the selectphone list. initViews fills the name and password fields
 * from those values, so it relies on initData having run first. Continuing reports the login to
 * the app's listener, may open the notice screen and the bind-mobile check, and then closes this
 * screen.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.common.lib.DataStore;
import com.common.lib.eightdroughtentity.EightdRoughtSelectPhone;
import com.common.lib.eightdroughtentity.UserInfo;
import com.common.lib.eightdroughtutils.BindMobileUtils;
import com.common.lib.eightdroughtutils.FastJson;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ResourceIds;

import java.util.List;

public class EightdRoughtAuthorizedLoginActivity extends BaseActivity {

    private Context context = this;
    private EditText userNameInput;
    private EditText passwordInput;
    private View setPasswordView;
    private String name;
    private String password;
    private List<EightdRoughtSelectPhone> phoneList = null;
    /**
     * Static, so the latest login response is shared by every instance and stays until the next
     * initData overwrites it.
     */
    private static String data;
    private View saveStartGameButton;

    @Override
    protected void initViews() {
        userNameInput = (EditText) findViewByResName("et_user_name");
        passwordInput = (EditText) findViewByResName("et_user_psd");
        setPasswordView = findViewByResName("set_password");
        saveStartGameButton = findViewByResName("view_save_start_game");
        setPasswordView.setOnClickListener(this);
        saveStartGameButton.setOnClickListener(this);
        if(!TextUtils.isEmpty(name)){
            userNameInput.setText(name);
        }
        if(!TextUtils.isEmpty(password)){
            passwordInput.setText(password);
        }
    }

    @Override
    protected void initData() {
        data = getIntent().getStringExtra("data");
        phoneList = SharedPreferenceUtil.getSelectBean(context, "selectphone");
        if (phoneList != null && phoneList.size() > 0) {
            // Index 0 holds the most recently saved account, because the change-password screen
            // inserts its entry at the front.
            EightdRoughtSelectPhone selectPhone = phoneList.get(0);
            if (selectPhone != null) {
                name = selectPhone.getName();
                password = selectPhone.getPassword();
            }
        }
    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_authorized");
    }

    @Override
    protected void initExtras() {
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.getViewId(context, "set_password")) {
            Intent intent = new Intent(context, EightdRoughtChangePasswordActivity.class);
            intent.putExtra("type", "0");
            intent.putExtra("name", name);
            intent.putExtra("password", password);
            intent.putExtra("data", data);
            // Type "0" tells the password screen to come back here with the same data if the user
            // backs out, since this screen finishes right after starting it.
            startActivityForResult(intent, 1009);
        } else {
            if (v.getId() != ResourceIds.getViewId(context, "view_save_start_game")) {
                // Any other view returns here without finishing the screen.
                return;
            }
            UserInfo userinfo = FastJson.pareseObject(data, UserInfo.class);
            if (DataStore.getInstance().getAppLoginListener() != null && !TextUtils.isEmpty(data)) {
                // The second argument is 0 for a new account (is_new == 1) and 1 otherwise; the
                // third is the ball switch, or 0 when no URL data is loaded.
                if (userinfo != null && userinfo.getData() != null && userinfo.getData().getIs_new() == 1) {
                    DataStore.getInstance().getAppLoginListener().onLoginSuccess(data, 0, (DataStore.getInstance().getUrlData() == null ? 0 : DataStore.getInstance().getUrlData().getBall_switch()));
                } else {
                    DataStore.getInstance().getAppLoginListener().onLoginSuccess(data, 1, (DataStore.getInstance().getUrlData() == null ? 0 : DataStore.getInstance().getUrlData().getBall_switch()));
                }
            }
            // The notice screen opens only when a notice address is configured.
            if (DataStore.getInstance().getUrlData() != null && !TextUtils.isEmpty(DataStore.getInstance().getUrlData().getSdk_notice())) {
                EightdRoughtAnnouncementActivity.start((Activity) context);
            }
            if (userinfo != null && userinfo.getData() != null) {
                BindMobileUtils.checkBindMobilePopup(userinfo.getData().getToken(), context);
            }
        }
        finish();
    }
}
