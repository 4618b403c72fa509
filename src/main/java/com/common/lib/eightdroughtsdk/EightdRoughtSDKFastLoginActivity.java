/*
 * Runs the one-tap account registration screen. When data is initialised it asks the server for an
 * account name tied to this device, then fills the name field with that name or a generated "NG"
 * name, and the password field with a cached or random six-digit password. The start button checks
 * the protocol box and validates both fields, then posts a register request. On success the screen
 * records the session in DataStore, puts the account first in the saved-account list, stores the
 * token and credentials, notifies the host's login listener and may open the announcement or guide
 * screen before finishing. The accountName and password fields are shared state: fillAccountFields
 * and attemptRegister write them, and register sends whatever they hold.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.AdjustTracker;
import com.common.lib.AnalyticsUtils;
import com.common.lib.BaseCommonApi;
import com.common.lib.DataStore;
import com.common.lib.LanguagePrefs;
import com.common.lib.R;
import com.common.lib.WebViewActivity;
import com.common.lib.eightdroughtentity.EightdRoughtSelectPhone;
import com.common.lib.eightdroughtentity.UserInfo;
import com.common.lib.eightdroughtlistener.LogoutListener;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtutils.BindMobileUtils;
import com.common.lib.eightdroughtutils.CommentConfigLoader;
import com.common.lib.eightdroughtutils.FastJson;
import com.common.lib.eightdroughtutils.FirebaseUtils;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.LocaleUtil;
import com.common.lib.eightdroughtutils.RandomUtils;
import com.common.lib.eightdroughtutils.RefundCheckUtils;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.ScreenshotUtils;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtutils.WebUrlBuilder;
import com.common.lib.eightdroughtwidget.LoadingDialogManager;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//一键注册
public class EightdRoughtSDKFastLoginActivity extends BaseActivity {
    private EditText nameInput;
    private EditText passwordInput;
    private CheckBox protocolCheckBox;
    private View screenshotLayout;
    private View loginBackView;

    private TextView protocolTextView;
    /**
     * Locale code appended to the service-terms URL in onClick; initData sets it.
     */
    private String language;
    /**
     * Name the server returned for this device. An empty value means a generated name was used,
     * and register then reports the login as a new registration (flag 0) instead of flag 1.
     */
    private String deviceName;
    private String cachedPassword;
    private RelativeLayout loginBackLayout;
    private View accountSecurityView;
    /**
     * Filled first by fillAccountFields, then overwritten from the trimmed inputs by
     * attemptRegister just before register sends them, so user edits to the fields take effect.
     */
    private String accountName,password;
    private View saveStartGameButton;

    /**
     * Does nothing for a null activity. Otherwise it stores the caller as the DataStore context,
     * which initData uses for the language lookup and onClick uses to open the login screen. The
     * launch uses request code 1014.
     */
    public static void start(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, EightdRoughtSDKFastLoginActivity.class);
            DataStore.getInstance().setContext(activity);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(intent, 1014);
        }
    }

    /**
     * 按设备获取账号名
     */
    private void requestDeviceName() {
        // Runs asynchronously. Each outcome (failure, success or unparsable body) ends in exactly
        // one fillAccountFields call, so the fields are filled once the reply arrives.
        HashMap<String, String> params = WebUrlBuilder.buildCommonParams();
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_GETNAMEBYDEVICE, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String msg) {
                fillAccountFields();
            }

            @Override
            public void onResponseData(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    if (1 == code) {
                        // optString gives an empty string when "data" is absent, so deviceName
                        // stays empty and fillAccountFields falls back to a generated name.
                        deviceName = jsonObject.optString("data");
                    }
                    // The fields are filled whether or not code is 1. A response that is not
                    // valid JSON also fills them, through the catch block.
                    fillAccountFields();
                } catch (JSONException e) {
                    e.printStackTrace();
                    fillAccountFields();
                }
            }
        });

    }

    /**
     * Chooses the values shown to the user. The device name wins over a generated name, and the
     * password saved under "psw_fast" by an earlier successful registration wins over a fresh
     * random one.
     */
    private void fillAccountFields() {
        String cachedAccount = (String) SharedPreferenceUtil.getPreference(activity, "account_fast", "");
        cachedPassword = (String) SharedPreferenceUtil.getPreference(activity, "psw_fast", "");

        String prefix = "NG";

        // For example, if randomEightDigit returned "12345678" the name would be "NG12345678", ten
        // characters long, which passes the six-character minimum in attemptRegister.
        accountName = TextUtils.isEmpty(deviceName) ? (prefix + RandomUtils.randomEightDigit()) : deviceName;
        password = TextUtils.isEmpty(cachedPassword) ? randomSixDigitPassword() : cachedPassword;

        nameInput.setText(accountName);
        passwordInput.setText(password);
    }

    private static String randomSixDigitPassword() {
        // nextInt(900000) yields 0 to 899999, so the sum lies between 100000 and 999999 and always
        // has exactly six digits, meeting the password length check.
        return String.valueOf(100000 + new SecureRandom().nextInt(900000));
    }

    /**
     * 发送注册请求
     */
    private void register() {
        // Each branch of the callback below calls dismissAll, so the dialog is closed whichever
        // way the request ends.
        LoadingDialogManager.show(activity);
        Map<String, String> formParams = new HashMap<>();
        HashMap<String, String> params = WebUrlBuilder.buildCommonParams();
        params.put("name", accountName);
        params.put("password", password);
        // The confirmation field carries the same value, because this screen has no separate
        // confirm input.
        params.put("password_2", password);
        // Matches the "login_type" value of "4" saved after a successful registration.
        params.put("channel_id", "4");
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_REGISTER, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String msg) {
                L.e("请求结果", msg);
                LoadingDialogManager.dismissAll();
                ToastUtil.showError(activity);
                // The failure is forwarded to the host app only when a login listener has been
                // registered.
                if (DataStore.getInstance().getAppLoginListener() != null) {
                    DataStore.getInstance().getAppLoginListener().onLoginFailed(code, msg);
                }
            }

            @Override
            public void onResponseData(String json) {
                // 响应中含有 token，不记录原文
                L.e("请求结果", "onResponseData");
                UserInfo userinfo = FastJson.pareseObject(json, UserInfo.class);
                // Success requires a parsed object, a non-null data payload and code 1. Anything
                // else takes the else branch and shows the server message, or a generic error when
                // nothing could be parsed.
                if (userinfo != null && userinfo.getData() != null && userinfo.getCode() == 1) {
                    // The session is marked as logged in before the listener is called, so the
                    // host sees DataStore already updated.
                    DataStore.getInstance().setLogin(true).setUserInfo(userinfo.getData());
                    EightdRoughtSelectPhone savedAccount = new EightdRoughtSelectPhone();
                    savedAccount.setUserid(userinfo.getData().getId());
                    savedAccount.setName(userinfo.getData().getName());
                    savedAccount.setPassword(password);
                    String userid = userinfo.getData().getId();
                    List<EightdRoughtSelectPhone> list = new ArrayList<>();
                    // Keeps the saved-account list ordered with the most recent account first. A
                    // stored entry with the same user id is removed, and the new account is
                    // inserted at index 0.
                    List<EightdRoughtSelectPhone> selectBeanList = SharedPreferenceUtil.getSelectBean(activity, "selectphone");
                    if (null != selectBeanList && selectBeanList.size() > 0) {
                        for (int i = 0; i < selectBeanList.size(); i++) {
                            if (userid.equals(selectBeanList.get(i).getUserid()))
                                selectBeanList.remove(i);
                        }
                        selectBeanList.add(0, savedAccount);
                        SharedPreferenceUtil.putSelectBean(activity, selectBeanList, "selectphone");
                    } else {
                        // No stored list exists yet, so a one-entry list is saved instead.
                        list.add(savedAccount);
                        SharedPreferenceUtil.putSelectBean(activity, list, "selectphone");
                    }
                    // The full response is kept under "key_login_res"; the token and its expiry
                    // are saved under their own keys as well.
                    SharedPreferenceUtil.savePreference(EightdRoughtSDKFastLoginActivity.this, "key_login_res", json);
                    if ( userinfo.getData().getToken() != null) {
                        L.e("EightdRoughtSDKFastLoginActivity", "onResponseData: ---->  token 返回正常  ");
                        SharedPreferenceUtil.savePreference(EightdRoughtSDKFastLoginActivity.this, "token", userinfo.getData().getToken());
                    }


                    FirebaseUtils.uploadFirebaseToken(activity, userinfo.getData().getToken());
                    SharedPreferenceUtil.savePreference(EightdRoughtSDKFastLoginActivity.this, "token_expire", userinfo.getData().getToken_expire());
                    AnalyticsUtils.getInstance().loginDay(activity, userinfo.getData().getLogin_days());
                    if (DataStore.getInstance().getAppLoginListener() != null) {
                        // The second argument tells the host whether the device already had a name
                        // (1) or a new account was registered (0). Only the new-account path sends
                        // the registration analytics events. The last argument falls back to 0
                        // when no URL data is loaded.
                        if (!TextUtils.isEmpty(deviceName)) {
                            DataStore.getInstance().getAppLoginListener().onLoginSuccess(json, 1, (DataStore.getInstance().getUrlData() == null ? 0 : DataStore.getInstance().getUrlData().getBall_switch()));
                        } else {
                            AnalyticsUtils.getInstance().complete_registration(activity, "Platform");
                            AdjustTracker.logEvent("gsiajz");
                            DataStore.getInstance().getAppLoginListener().onLoginSuccess(json, 0, (DataStore.getInstance().getUrlData() == null ? 0 : DataStore.getInstance().getUrlData().getBall_switch()));
                        }

                    }
                    // These saved values feed fillAccountFields the next time this screen opens,
                    // so the same password is offered again.
                    SharedPreferenceUtil.savePreference(EightdRoughtSDKFastLoginActivity.this, "account_fast", userinfo.getData().getName());
                    SharedPreferenceUtil.savePreference(EightdRoughtSDKFastLoginActivity.this, "psw_fast", password);
                    SharedPreferenceUtil.savePreference(EightdRoughtSDKFastLoginActivity.this, "login_type", "4");
                    LoadingDialogManager.dismissAll();

                    // finish() does not stop this method, so the guide check and the follow-up
                    // popups below still run after the announcement screen starts.
                    if (DataStore.getInstance().getUrlData() != null && !TextUtils.isEmpty(DataStore.getInstance().getUrlData().getSdk_notice())) {
                        EightdRoughtAnnouncementActivity.start(activity);
                        finish();
                    }

                    // Reads the user info stored at the top of this branch; a value of 1 opens the
                    // guide screen.
                    if (1 == DataStore.getInstance().getUserInfo().getUpdate_app_show()) {
                        EightdRoughtGuideActivity.start(activity);
                    }
                    // The follow-up checks all reuse the new token, so they run only after a
                    // successful registration.
                    CommentConfigLoader.fetchCommentConfig(activity, userinfo.getData().getToken());
                    RefundCheckUtils.checkRefundPopup(activity, userinfo.getData().getToken(), userinfo.getData().getId());
                    BindMobileUtils.checkBindMobilePopup(userinfo.getData().getToken(), activity);
                    finish();
                } else {
                    LoadingDialogManager.dismissAll();
                    // A parsed reply shows the server's own message; a reply that could not be
                    // parsed shows the generic error toast.
                    if (userinfo != null) {
                        ToastUtil.show(activity, userinfo.getMsg());
                    } else {
                        ToastUtil.showError(activity);
                    }
                }
            }
        });

    }

    @Override
    protected void initViews() {
        EditText randomCodeInput = (EditText) findViewByResName("et_identify_code");
        ImageView passwordToggle = (ImageView) findViewByResName("iv_vpsd");
        passwordInput = (EditText) findViewByResName("et_user_psd");
        saveStartGameButton = findViewByResName("view_save_start_game");
        nameInput = (EditText) findViewByResName("et_user_name");
        screenshotLayout = findViewByResName("ll_fast_login_shot");
        loginBackView = findViewByResName("iv_login_back");
        protocolCheckBox = (CheckBox) findViewByResName("cb_protocol");
        loginBackLayout = (RelativeLayout) findViewByResName("iv_login_back_rl");
        accountSecurityView = findViewByResName("account_security");
        protocolTextView = (TextView) findViewByResName("tv_protocol");
        // The protocol and account-security views get their listeners here. The save button and
        // the two back views get theirs in bindListeners.
        protocolTextView.setOnClickListener(this);
        accountSecurityView.setOnClickListener(this);
        setTitleOrLogo(true, "");

    }

    @Override
    protected void initData() {
        // The request is only started here; the fields fill later, when the callback runs,
        // independently of the language choice below.
        requestDeviceName();
        // A stored "en" becomes "en_US", and any other stored value is kept as it is (the early
        // return only skips that rewrite). When nothing is stored, the device default language is
        // used.
        if (!TextUtils.isEmpty(LanguagePrefs.getLanguage(DataStore.getInstance().getContext()))) {
            language = LanguagePrefs.getLanguage(DataStore.getInstance().getContext());
            if (!language.equals("en")) {
                return;
            }
            language = "en_US";
        } else {
            language = LocaleUtil.getDefaultLanguage();
        }
    }

    @Override
    protected void setContentLayout() {
        // Loads the layout by resource name; initViews then looks up its views the same way.
        setLayoutByName("activity_sdk_fast_login");
    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void bindListeners() {
        saveStartGameButton.setOnClickListener(this);
        loginBackView.setOnClickListener(this);
        loginBackLayout.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each view id is resolved by name on every click and compared in turn, so one click can
        // match at most one of these blocks.
        if (v.getId() == ResourceIds.getViewId(this, "view_save_start_game")) {
            // Registration needs the protocol box to be checked; otherwise the user only sees a
            // long toast.
            if (protocolCheckBox.isChecked()) {
                attemptRegister();
            } else {
                Toast.makeText(EightdRoughtSDKFastLoginActivity.this, R.string.Please_agree_to_the_privacy_agreement, Toast.LENGTH_LONG).show();
            }
        }
        if (v.getId() == ResourceIds.getViewId(this, "ll_login")) {
            EightdRoughtSDKLoginActivity.start((Activity) DataStore.getInstance().getContext());
        }
        if (v.getId() == ResourceIds.getViewId(this, "tv_protocol")) {
            // Builds the service URL from the loaded URL data. For example, with language "en_US"
            // the query becomes "?language=en_US". This needs getUrlData to be non-null.
            new WebViewActivity.WebViewIntentBuilder().setContext(activity)
                    .setUrl(DataStore.getInstance().getUrlData().getService() + "?language=" + language).start();
        }
        // Both back views act the same way: they open the other-login screen, request a logout
        // with empty callbacks, and close this screen without waiting for the logout to finish.
        if (v.getId() == ResourceIds.getViewId(this, "iv_login_back")) {
            //返回
            EightdRoughtSDKOtherLoginActivity.start(EightdRoughtSDKFastLoginActivity.this);
            BaseCommonApi baseCommonApi = new BaseCommonApi();
            baseCommonApi.logout(this, new LogoutListener() {
                @Override
                public void onLogoutSuccess() {

                }

                @Override
                public void onLogoutFailed(String s) {

                }
            });
            finish();
        }
        if (v.getId() == ResourceIds.getViewId(this, "iv_login_back_rl")) {
            //返回
            EightdRoughtSDKOtherLoginActivity.start(EightdRoughtSDKFastLoginActivity.this);
            BaseCommonApi baseCommonApi = new BaseCommonApi();
            baseCommonApi.logout(this, new LogoutListener() {
                @Override
                public void onLogoutSuccess() {

                }

                @Override
                public void onLogoutFailed(String s) {

                }
            });
            finish();
        }
        // Opens the account-security screen with type "1" and request code 1009.
        if (v.getId() == ResourceIds.getViewId(activity, "account_security")) {
            Intent intent = new Intent(EightdRoughtSDKFastLoginActivity.this, EightdRoughtAccountsecurityActivity.class);
            intent.putExtra("type", "1");
            startActivityForResult(intent, 1009);
        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key counts (repeat count 0). It reports a cancelled
        // login to the host and returns true, so the key does not close the screen. Repeated key
        // events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (DataStore.getInstance() != null && DataStore.getInstance().getAppLoginListener() != null) {
                DataStore.getInstance().getAppLoginListener().onLogincancel();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 尝试注册校验
     */
    private void attemptRegister() {
        // Trimming means a name made only of spaces counts as empty and is rejected below.
        accountName = nameInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        // The checks run in a fixed order: empty before length, account before password, so only
        // the first problem is shown. For example, "NG1" fails the six-character check with the
        // account message.
        if (TextUtils.isEmpty(accountName)) {
            Toast.makeText(this, R.string.login_account_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.login_psd_null, Toast.LENGTH_SHORT).show();
            return;
        }

        if (accountName.length() < 6) {
            Toast.makeText(this, R.string.login_account_less6, Toast.LENGTH_SHORT).show();
            return;
        }

        if (password.length() < 6) {
            Toast.makeText(this, R.string.login_psd_less6, Toast.LENGTH_SHORT).show();
            return;
        }

        register();
    }

    //保存图片
    private void saveScreenshot() {
        // Captures the screenshot layout into a new image file, inserts the bitmap into the media
        // store, broadcasts a scan so the gallery picks up the file, then closes the screen.
        ScreenshotUtils.captureView(screenshotLayout, ScreenshotUtils.createImageFilePath(), new ScreenshotUtils.ScreenshotCallback() {
            @Override
            public void onCaptured(Bitmap bitmap, String filePath) {
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, filePath, null);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(filePath)));
                activity.sendBroadcast(intent);
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 0, each permission is handled on its own: every granted entry triggers
        // a capture, and a denied entry closes the screen. All other request codes go to the
        // default handling.
        switch (requestCode) {
            case 0:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        saveScreenshot();
                        L.e("Permissions --> Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        finish();
                        L.e("Permissions --> Permission Denied: " + permissions[i]);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

}
