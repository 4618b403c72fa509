/*
 * Lets a user enter or pick a saved account name and, after a server lookup, opens either the
 * password-reset screen or the email-code screen for that name. initData loads the saved account
 * list under the "selectphone" key and builds the dropdown popup from it. initViews fills the
 * input with the first saved name when that list is already loaded. onClick tells the three
 * buttons apart by looking up view ids by resource name at runtime. popupShowing is kept in step
 * with the popup by the toggle button, the item-click listener and the dismiss listener.
 */
package com.common.lib.eightdroughtsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.common.lib.R;
import com.common.lib.eightdroughtentity.EightdRoughtSelectPhone;
import com.common.lib.eightdroughtlistener.RemoveUserinfoListner;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtpopupwindow.NameListPopup;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtutils.WebUrlBuilder;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EightdRoughtAccountsecurityActivity extends BaseActivity {
    private Context context = this;
    private Button accountSecurityButton;
    private EditText accountInput;
    private RelativeLayout backLayout;//返回按钮
    private ImageView nameListButton;
    /**
     * Saved accounts read in initData. Index 0 is the default account used to prefill the input,
     * and popup item positions index into this list.
     */
    private List<EightdRoughtSelectPhone> phoneList = null;
    private NameListPopup<EightdRoughtSelectPhone> phonePopup;
    private String accountName;
    /**
     * Intent extra "type"; only the value "1" changes what the back button does.
     */
    private String type;
    private View loginView;
    /**
     * Tracks whether the dropdown is visible so one button can toggle it.
     */
    private Boolean popupShowing = false;

    /**
     * Called by the popup when an entry is deleted. The entry at position is removed from the
     * passed list and the list is persisted. The list is then re-read so the input shows the new
     * first name, or is cleared when no entries remain. A null or empty list is ignored.
     */
    private RemoveUserinfoListner removeUserInfoListener = new RemoveUserinfoListner() {
        @Override
        public void removeuserinfosuccess(int position, List<EightdRoughtSelectPhone> userList) {
            if (userList != null && userList.size() > 0) {
                userList.remove(position);
                SharedPreferenceUtil.putSelectBean(context, userList, "selectphone");
                List<EightdRoughtSelectPhone> phoneList = SharedPreferenceUtil.getSelectBean(EightdRoughtAccountsecurityActivity.this, "selectphone");
                if (phoneList != null && phoneList.size() > 0) {
                    EightdRoughtSelectPhone selectPhone = phoneList.get(0);
                    accountInput.setText(selectPhone.getName());
                } else {
                    accountInput.setText(null);
                }
            }
        }
    };

    @Override
    protected void initViews() {
        accountSecurityButton = (Button) findViewByResName("account_security_button");
        accountSecurityButton.setOnClickListener(this);
        accountInput = (EditText) findViewByResName("et_account");
        backLayout = (RelativeLayout) findViewByResName("iv_login_back_rl");
        nameListButton = (ImageView) findViewByResName("iv_login_name_list");
        nameListButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        loginView = findViewByResName("login_view");
        // Prefills only when initData has already loaded a non-empty list; otherwise the field
        // keeps its layout content.
        if (phoneList != null && phoneList.size() > 0) {
            EightdRoughtSelectPhone selectPhone = phoneList.get(0);
            if (selectPhone != null) {
                accountInput.setText(selectPhone.getName());
            }
        }
    }

    @Override
    protected void initData() {
        phoneList = SharedPreferenceUtil.getSelectBean(context, "selectphone");
        // Built from the same list instance as phoneList; item clicks and deletions come back
        // through the two listeners.
        phonePopup = new NameListPopup<EightdRoughtSelectPhone>(this, phoneList, popupItemClickListener, removeUserInfoListener);
        phonePopup.setOnDismissListener(popupDismissListener);
        type = getIntent().getStringExtra("type");
    }

    /**
     * Asks the server for the account's status, sending the name plus the common parameters. With
     * code 1, email_status 1 opens the find-password screen and any other value opens the
     * send-email-code screen. Both screens get the name with request code 1009, and this activity
     * then finishes. Other codes and JSON errors show nothing to the user; a network failure shows
     * the network error toast.
     */
    private void checkUserStatus(String mName) {
        Map<String, String> params = WebUrlBuilder.buildCommonParams();
        params.put("name", mName);
        EightdRoughtUrlHttpUtil.get(Constant.DATA_SDK_GETUSERSTAUS, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int errCode, String errMsg) {
                ToastUtil.showNetworkError(context);
            }

            @Override
            public void onResponseData(String responseData) {
                Log.e("EightdRoughtAccountsecurityActivity", "getUserStatus: response  --- > " + responseData);
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    if (code == 1) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        int emailStatus = dataObject.optInt("email_status");
                        if (1 == emailStatus) {
                            Intent intent = new Intent(context, EightdRoughtSdkFindPasswordActivity.class);
                            intent.putExtra("name", mName);
                            startActivityForResult(intent, 1009);
                        } else {
                            Intent intent = new Intent(context, EightdRoughtSendEmailCodeActivity.class);
                            intent.putExtra("name", mName);
                            startActivityForResult(intent, 1009);
                        }
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_account_security");
    }

    @Override
    protected void initExtras() {
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    public void onClick(View v) {
        // Read on every click, including the back and list buttons, though only the confirm branch
        // uses it.
        accountName = accountInput.getText().toString();
        if (v.getId() == ResourceIds.getViewId(context, "account_security_button")) {
            if (!TextUtils.isEmpty(accountName)) {
                checkUserStatus(accountName);
            } else {
                ToastUtil.showToast(context, context.getString(R.string.The_input_cannot_be_null));
            }
        } else if (v.getId() == ResourceIds.getViewId(context, "iv_login_back_rl")) {
            // Example: type "1" reopens the fast login screen with CLEAR_TOP, clearing activities
            // above an existing instance. Any other type, or null, just closes this screen.
            if ("1".equals(type)) {
                Intent intent_fastlogin = new Intent(this, EightdRoughtSDKFastLoginActivity.class);
                intent_fastlogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent_fastlogin, 1009);
            }
            finish();
        } else if (v.getId() == ResourceIds.getViewId(context, "iv_login_name_list")) {
            if (popupShowing) {
                popupShowing = false;
                if (phonePopup != null) {
                    phonePopup.dismiss();
                }
            } else {
                popupShowing = true;
                if (phonePopup != null) {
                    phonePopup.showAsDropDown(loginView);
                }
            }
        }
    }

    /**
     * Resets the flag however the popup closes, such as a tap outside it, so the next button press
     * shows it again instead of dismissing it.
     */
    private PopupWindow.OnDismissListener popupDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            popupShowing = false;
        }
    };
    /*
     * 注册 帐号列表Item 项的 点击监听
     * */
    private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            phonePopup.dismiss();
            popupShowing = false;
            // position indexes phoneList as loaded in initData, the same list the popup was built
            // from.
            EightdRoughtSelectPhone selectPhone = phoneList.get(position);
            String name = selectPhone.getName();
            accountInput.setText(name);
        }
    };

    /**
     * Consumes the first back key event (repeat count 0) and does nothing, so users leave through
     * the on-screen back layout. Repeated events from a held key fall through to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
