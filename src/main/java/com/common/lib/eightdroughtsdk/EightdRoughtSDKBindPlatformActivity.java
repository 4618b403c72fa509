/*
 * An Android screen that binds a platform account name and password to the current session token.
 * A tap on the bind view runs the input checks, then sends a POST with the name, the password and
 * the stored token. When the reply's code is 1, the reply's token replaces the stored one, the
 * shared user info takes the returned name, and the credentials go to the front of the saved
 * account list. The screen closes after any reply that parses, and the back key does nothing.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.DataStore;
import com.common.lib.R;
import com.common.lib.eightdroughtentity.EightdRoughtSelectPhone;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EightdRoughtSDKBindPlatformActivity extends BaseActivity {

    private View bindPlatformView, closeView;
    private EditText nameEdit, passwordEdit;
    private RelativeLayout closeLayout; //返回键布局
    private String userName, password;

    /**
     * Does nothing when activity is null. Otherwise it starts this screen for a result with
     * request code 1002 and CLEAR_TOP, then finishes the calling screen.
     */
    public static void start(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, EightdRoughtSDKBindPlatformActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(intent, 1002);
            activity.finish();
        }
    }

    /**
     * The request sends the userName and password fields, which checkInput fills just before
     * calling this. The token is read with an empty-string default, so a user with no stored token
     * sends an empty one.
     */
    private void bindPlatform() {
        String token = (String) SharedPreferenceUtil.getPreference(activity, "token", "");
        Map<String, String> map = new HashMap<>();
        map.put("name", userName);
        map.put("password", password);
        map.put("token", token);
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_PLATFORM_BIND, map, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String errorMsg) {
                L.e("请求结果", errorMsg);
                ToastUtil.showToast(activity);
            }

            @Override
            public void onResponseData(String response) {
                L.e("请求结果  response   --- > ", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");

                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    // Only code 1 counts as success. Any other code shows the server's msg, and
                    // the stored token and account list stay unchanged.
                    if (code == 1) {
                        String tokenNew = dataObject.optString("token");
                        String nikeName = dataObject.optString("name");
                        String userId = dataObject.optString("user_id");
                        DataStore.getInstance().getUserInfo().setName(nikeName);
                        // This overwrites the saved token so that later requests use the one
                        // returned by the bind call.
                        SharedPreferenceUtil.savePreference(activity, "token", tokenNew);

                        //绑定平台后 重新保存 当前用户数据到本地
                        EightdRoughtSelectPhone selectPhone = new EightdRoughtSelectPhone();
                        selectPhone.setName(userName);
                        selectPhone.setPassword(password);
                        selectPhone.setUserid(userId);

                        // userList is only used when there is no saved list, or the saved list is
                        // empty.
                        List<EightdRoughtSelectPhone> userList = new ArrayList<>();
                        List<EightdRoughtSelectPhone> selectPhoneList = SharedPreferenceUtil.getSelectBean(activity, "selectphone");
                        // The new entry is inserted at index 0, so the most recently bound account
                        // comes first. Entries already saved under the same name are left in place
                        // beside it.
                        if (selectPhoneList != null && selectPhoneList.size() > 0) {
                            selectPhoneList.add(0, selectPhone);
                            SharedPreferenceUtil.putSelectBean(activity, selectPhoneList, "selectphone");
                        } else {
                            userList.add(selectPhone);
                            SharedPreferenceUtil.putSelectBean(activity, userList, "selectphone");
                        }

                    } else {
                        ToastUtil.showToast(activity, msg);
                    }
                    // The screen finishes after both a success and a server error. Only a JSON
                    // parse failure keeps it open and shows a generic toast.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(activity);
                }
            }
        });
    }

    /**
     * The rules are checked in order, and only the first one that fails is reported. For example,
     * name "abc" with an empty password shows the empty-password message, not the short-name one.
     * Both values are trimmed first, so "  abcde " counts as 5 characters and fails the
     * six-character minimum.
     */
    private void checkInput() {
        userName = nameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        int strId = 0;
        if (TextUtils.isEmpty(userName)) {
            strId = R.string.login_account_null;
        } else if (TextUtils.isEmpty(password)) {
            strId = R.string.login_psd_null;
        } else if (userName.length() < 6) {
            strId = R.string.login_account_less6;
        } else if (password.length() < 6) {
            strId = R.string.login_psd_less6;
        } else {
            bindPlatform();
            return;
        }
        Toast.makeText(this, strId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void initViews() {
        // Views are found by resource name. registerView is looked up here but never gets a
        // listener.
        passwordEdit = (EditText) findViewByResName("et_user_psd");
        TextView registerView = (TextView) findViewByResName("tv_register");
        nameEdit = (EditText) findViewByResName("et_user_name");
        bindPlatformView = findViewByResName("tv_bind_platform");
        closeView = findViewByResName("iv_close");
        closeLayout = (RelativeLayout) findViewByResName("iv_close_rl");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_sdk_bind_platform");
    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void bindListeners() {
        bindPlatformView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        closeLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // View IDs are resolved by name on each click. The close icon and its surrounding layout
        // both just finish the screen.
        if (view.getId() == ResourceIds.getViewId(this, "tv_bind_platform")) {
            checkInput();
        } else if (view.getId() == ResourceIds.getViewId(activity, "iv_close") || view.getId() == ResourceIds.getViewId(activity, "iv_close_rl")) {
            finish();
        }
    }

    /**
     * The body is empty, so the back key cannot close this screen. It only closes through the
     * close views or after a request finishes.
     */
    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }
}
