/*
 * Password-change screen that logs the user in with the changed credentials. Name and old password
 * can arrive prefilled through the "name" and "password" extras, and confirming requires all four
 * fields non-empty before they are posted with the common parameters. On code 1 the reply becomes
 * the logged-in user in DataStore, the account moves to the front of the saved "selectphone" list
 * with its new password, the token and raw reply are stored, the host's login listener is notified
 * and the screen finishes; otherwise the server message is shown. The hardware back key is
 * consumed, while the on-screen back control reopens EightdRoughtSdkFbloginShowActivity with the
 * extras this screen received. When permission request 0 is granted, the shot view is saved to the
 * gallery and the screen finishes.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.lib.DataStore;
import com.common.lib.R;
import com.common.lib.eightdroughtentity.EightdRoughtSelectPhone;
import com.common.lib.eightdroughtentity.UserInfo;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtutils.FastJson;
import com.common.lib.eightdroughtutils.Logger;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.ScreenshotUtils;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtutils.WebUrlBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EightdRoughtFbUpdatePasswordActivity extends BaseActivity {
    private RelativeLayout backLayout;
    private Button confirmButton;
    private EditText confirmPasswordInput;
    private String confirmPassword;
    private Context context = this;
    /**
     * Raw "data" extra, passed through unchanged to the show-login screen on back.
     */
    private String data;
    private String name;
    private String newPassword;
    private EditText newPasswordInput;
    private String oldPassword;
    private EditText passwordInput;
    private String password;
    /**
     * Layout region that saveScreenshot captures.
     */
    private View shotView;
    private String userName;
    private EditText userNameInput;

    /**
     * The map is final so the success branch can read "new_password" back out of it for the saved
     * account entry.
     */
    private void updatePassword(final Map<String, String> map) {
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_CHANGEPWDBEFORELOGIN, map, new EightdRoughtCallBackUtil.CallBackStringWarp() {

            @Override
            public void onFailureData(int errorCode, String errorMsg) {
                ToastUtil.showNetworkError(EightdRoughtFbUpdatePasswordActivity.this.context);
            }

            @Override
            public void onResponseData(String str) {
                Logger.error("ChangePasswordActivity", "请求changePsw     ->   " + str);
                try {
                    // The body is read twice: org.json pulls code and msg for the decision, and
                    // FastJson maps it to UserInfo only on success. Malformed JSON is caught and
                    // only printed, so no toast appears.
                    JSONObject jsonObject = new JSONObject(str);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    if (code == 1) {
                        UserInfo userInfo = FastJson.pareseObject(str, UserInfo.class);
                        // Login state and user data are set before the reads below; the
                        // update_app_show check further down reads this updated user info.
                        DataStore.getInstance().setLogin(true).setUserInfo(userInfo.getData());
                        EightdRoughtSelectPhone eightdRoughtSelectPhone = new EightdRoughtSelectPhone();
                        eightdRoughtSelectPhone.setUserid(userInfo.getData().getId());
                        eightdRoughtSelectPhone.setName(EightdRoughtFbUpdatePasswordActivity.this.userName);
                        eightdRoughtSelectPhone.setPassword(map.get("new_password"));
                        // Writes a fixed marker value under "CHANGE_PASSWORD".
                        SharedPreferenceUtil.savePreference(EightdRoughtFbUpdatePasswordActivity.this.context, "CHANGE_PASSWORD", "changepassword");
                        Log.e("ChangePasswordActivity", "onResponseData: password saved");
                        String id = userInfo.getData().getId();
                        // Used only when no saved list exists, giving a one-entry list.
                        List<EightdRoughtSelectPhone> newAccounts = new ArrayList<>();
                        List<EightdRoughtSelectPhone> selectBean = SharedPreferenceUtil.getSelectBean(EightdRoughtFbUpdatePasswordActivity.this.context, "selectphone");
                        // Entries whose user id matches the new login are removed and the fresh
                        // entry is inserted at index 0 so the account shows first; saved ids [7,
                        // 3] with login id 3 become [3, 7], the 3 now carrying the new password.
                        if (selectBean != null && selectBean.size() > 0) {
                            for (int i = 0; i < selectBean.size(); i++) {
                                if (id.equals(selectBean.get(i).getUserid())) {
                                    selectBean.remove(i);
                                }
                            }
                            selectBean.add(0, eightdRoughtSelectPhone);
                            SharedPreferenceUtil.putSelectBean(EightdRoughtFbUpdatePasswordActivity.this.context, selectBean, "selectphone");
                        } else {
                            newAccounts.add(eightdRoughtSelectPhone);
                            SharedPreferenceUtil.putSelectBean(EightdRoughtFbUpdatePasswordActivity.this.context, newAccounts, "selectphone");
                        }
                        // The token is overwritten only when the reply has one, while the expiry
                        // and raw reply are always written.
                        if (userInfo.getData().getToken() != null) {
                            SharedPreferenceUtil.savePreference(EightdRoughtFbUpdatePasswordActivity.this, "token", userInfo.getData().getToken());
                        }
                        SharedPreferenceUtil.savePreference(EightdRoughtFbUpdatePasswordActivity.this, "token_expire", userInfo.getData().getToken_expire());
                        SharedPreferenceUtil.savePreference(EightdRoughtFbUpdatePasswordActivity.this, "key_login_res", str);
                        if (DataStore.getInstance().getAppLoginListener() != null) {
                            // The second argument is passed as 1; the third is the URL data's ball
                            // switch, or 0 when no URL data is loaded.
                            DataStore.getInstance().getAppLoginListener().onLoginSuccess(str, 1, (DataStore.getInstance().getUrlData() == null ? 0 : DataStore.getInstance().getUrlData().getBall_switch()));
                        }
                        if (1 == DataStore.getInstance().getUserInfo().getUpdate_app_show()) {
                            EightdRoughtGuideActivity.start((Activity) EightdRoughtFbUpdatePasswordActivity.this.context);
                        }
                        EightdRoughtFbUpdatePasswordActivity.this.finish();
                        return;
                    }
                    // Any code other than 1 shows the server message and leaves the form open.
                    ToastUtil.showMessage(EightdRoughtFbUpdatePasswordActivity.this.context, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Captures shotView to a new image path, inserts the bitmap into the media store, broadcasts a
     * media-scan request for the file so galleries pick it up, then finishes the screen.
     */
    private void saveScreenshot() {
        ScreenshotUtils.captureView(this.shotView, ScreenshotUtils.createImageFilePath(), new ScreenshotUtils.ScreenshotCallback() {

            @Override
            public void onCaptured(Bitmap bitmap, String filePath) {
                MediaStore.Images.Media.insertImage(EightdRoughtFbUpdatePasswordActivity.this.context.getContentResolver(), bitmap, filePath, (String) null);
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(new File(filePath)));
                EightdRoughtFbUpdatePasswordActivity.this.context.sendBroadcast(intent);
                EightdRoughtFbUpdatePasswordActivity.this.finish();
            }
        });
    }

    @Override
    protected void initViews() {
        this.userNameInput = (EditText) findViewByResName("et_user_name");
        this.passwordInput = (EditText) findViewByResName("et_user_psd");
        this.newPasswordInput = (EditText) findViewByResName("et_new_psd");
        this.confirmPasswordInput = (EditText) findViewByResName("et_affirm_new_psd");
        this.confirmButton = (Button) findViewByResName("confirm_change_btn");
        this.backLayout = (RelativeLayout) findViewByResName("iv_login_back_rl");
        this.shotView = findViewByResName("ll_fast_login_shot");
        this.backLayout.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        // Uses the name and password read by initData; when either is null or empty its field
        // stays blank.
        if (!TextUtils.isEmpty(this.name)) {
            this.userNameInput.setText(this.name);
        }
        if (!TextUtils.isEmpty(this.password)) {
            this.passwordInput.setText(this.password);
        }
    }

    @Override
    protected void initData() {
        getIntent().getStringExtra("type");
        this.name = getIntent().getStringExtra("name");
        this.password = getIntent().getStringExtra("password");
        this.data = getIntent().getStringExtra("data");
    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_fbupdate_password");
    }

    @Override
    protected void initExtras() {
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    public void onClick(View view) {
        // All four fields are read on every click, including the back control, before the clicked
        // view is identified.
        this.userName = this.userNameInput.getText().toString();
        this.oldPassword = this.passwordInput.getText().toString();
        this.newPassword = this.newPasswordInput.getText().toString();
        this.confirmPassword = this.confirmPasswordInput.getText().toString();
        if (view.getId() == ResourceIds.getViewId(this.context, "confirm_change_btn")) {
            // Only emptiness is checked here; the new and confirm passwords are not compared on
            // this screen, and both are sent.
            if (TextUtils.isEmpty(this.userName) || TextUtils.isEmpty(this.oldPassword) || TextUtils.isEmpty(this.newPassword) || TextUtils.isEmpty(this.confirmPassword)) {
                Toast.makeText(this.context, R.string.The_input_cannot_be_null, Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, String> params = WebUrlBuilder.buildCommonParams();
            params.put("name", this.userName);
            params.put("old_password", this.oldPassword);
            params.put("new_password", this.newPassword);
            params.put("confirm_password", this.confirmPassword);
            updatePassword(params);
        } else if (view.getId() == ResourceIds.getViewId(this.context, "iv_login_back_rl")) {
            // Reopens the show-login screen with the extras this one received and finishes, so the
            // two screens replace each other instead of stacking.
            Intent intent = new Intent(this, EightdRoughtSdkFbloginShowActivity.class);
            intent.putExtra("name", this.name);
            intent.putExtra("password", this.password);
            intent.putExtra("data", this.data);
            startActivityForResult(intent, 1009);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key is consumed, so hardware back does nothing here;
        // repeats and all other keys go to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String sb;
        // Only request code 0 is handled here; other codes go to the superclass.
        if (requestCode != 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Each permission in the result is handled in turn: a grant starts a screenshot and a
        // denial finishes the screen, both logged with the permission name, while any other result
        // skips the log; two granted permissions start two captures.
        for (int i2 = 0; i2 < permissions.length; i2++) {
            if (grantResults[i2] == PackageManager.PERMISSION_GRANTED) {
                saveScreenshot();
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Permissions --> Permission Granted: ");
                sb2.append(permissions[i2]);
                sb = sb2.toString();
            } else if (grantResults[i2] == PackageManager.PERMISSION_DENIED) {
                finish();
                StringBuilder sb3 = new StringBuilder();
                sb3.append("Permissions --> Permission Denied: ");
                sb3.append(permissions[i2]);
                sb = sb3.toString();
            } else {
                continue;
            }
            Logger.error(sb);
        }
    }
}
