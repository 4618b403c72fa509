/*
 * Registers a new account from a name and password typed twice, then signs the user in with the
 * server's reply. When the screen starts it fetches a captcha image. Tapping register checks the
 * agreement box, then checkInput, which leads to submitRegistration. checkInput stores the trimmed
 * name and passwords in fields that the success callback reads later. On success the account is
 * saved to preferences and to DataStore, the app's login listener and analytics are told, and a
 * result is set for the caller. Follow-up screens and checks start only after the loading dialog
 * is dismissed, and this activity finishes last.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.AdjustTracker;
import com.common.lib.AnalyticsUtils;
import com.common.lib.DataStore;
import com.common.lib.LanguagePrefs;
import com.common.lib.R;
import com.common.lib.WebViewActivity;
import com.common.lib.eightdroughtentity.EightdRoughtSelectPhone;
import com.common.lib.eightdroughtentity.EightdRoughtVcodeBean;
import com.common.lib.eightdroughtentity.UserInfo;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtutils.ActivityManagerUtil;
import com.common.lib.eightdroughtutils.BindMobileUtils;
import com.common.lib.eightdroughtutils.CommentConfigLoader;
import com.common.lib.eightdroughtutils.FastJson;
import com.common.lib.eightdroughtutils.FirebaseUtils;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.LocaleUtil;
import com.common.lib.eightdroughtutils.RefundCheckUtils;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtutils.WebUrlBuilder;
import com.common.lib.eightdroughtwidget.LoadingDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description : 账号+密码注册 Activity
 **/
public class EightdRoughtSDKRegisterActivity extends BaseActivity {

    private EditText accountInput;          // 用户名输入框
    private EditText passwordInput;         // 密码输入框
    private EditText confirmPasswordInput;  // 再次输入密码
    private TextView protocolText;          // 隐私协议
    private ImageView captchaImage;         // 验证码图片
    private TextView registerButton;        // 注册
    /**
     * Tapping this view closes the register screen and opens the fast-login screen.
     */
    private View randomGenerateView;
    private ImageView passwordToggle;       // 密码显示隐藏按钮
    private CheckBox agreeCheckBox;          // 同意协议
    private LinearLayout loginLayout;
    private RelativeLayout backLayout;
    private String gvid;                 // 验证码ID
    private String accountName;          // 注册的账号
    private String password;             // 注册密码
    private String confirmPassword;      // 注册再次输入密码
    /**
     * Set in initData and appended as the language query parameter of the privacy agreement URL.
     */
    private String language;
    /**
     * Used only when no account list is saved yet; the new account is added to it and the list is
     * stored under "selectphone".
     */
    private List<EightdRoughtSelectPhone> phoneList = new ArrayList<>();

    
    /**
     * Does nothing for a null activity. Otherwise it stores the activity in DataStore as the
     * shared context, which initData and the ll_login click read later, and starts this screen for
     * a result with request code 1002.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, EightdRoughtSDKRegisterActivity.class);
            DataStore.getInstance().setContext(activity);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(intent, 1002);
        }
    }


    // --------------------------- 网络请求 ---------------------------
    private void loadCaptcha() {
        // The captcha request sends no fields.
        HashMap<String, String> params = new HashMap<>();
        EightdRoughtUrlHttpUtil.post(Constant.DATA_GENERATE_VCODE, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String msg) {
                L.e("请求结果", msg);
                // On failure only a toast is shown, and the current captcha image and gvid stay
                // unchanged.
                ToastUtil.showRequestFailed(activity);
            }

            @Override
            public void onResponseData(String str) {
                L.e("请求结果", str);
                EightdRoughtVcodeBean bean = FastJson.pareseObject(str, EightdRoughtVcodeBean.class);
                // If the body, its data or the image string is missing, nothing changes and no
                // message is shown.
                if (bean != null && bean.getData() != null && bean.getData().getImagebase64() != null) {
                    String imagebase64 = bean.getData().getImagebase64();
                    // gvid is updated before decoding, so it follows the latest response even if
                    // the image below fails to decode.
                    gvid = bean.getData().getGvid();
                    String base64Image;
                    // Keeps only the text after the first comma, so a data URI such as
                    // "data:image/png;base64,AAAA" becomes "AAAA"; a bare base64 string is used as
                    // is.
                    if (imagebase64.contains(",")) {
                        base64Image = imagebase64.substring(imagebase64.indexOf(",") + 1, imagebase64.length());
                    } else {
                        base64Image = imagebase64;
                    }
                    try {
                        // Base64.decode throws IllegalArgumentException on malformed input, which
                        // is caught below and leaves the old image. BitmapFactory returns null for
                        // bytes that are not an image, which clears the view.
                        byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        captchaImage.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void submitRegistration() {
        // The dialog is shown before the request, and each branch of the callback dismisses it.
        LoadingDialogManager.show(this);
        HashMap<String, String> params = new HashMap<>();
        // The common parameters replace the empty map. The three form values are added on top and
        // overwrite any keys with the same name.
        params = WebUrlBuilder.buildCommonParams();
        params.put("name", accountName);
        params.put("password", password);
        params.put("password_2", confirmPassword);
        // The same value, "3", is saved as login_type on success.
        params.put("channel_id", "3");
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_REGISTER, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String msg) {
                // The server message is shown, and a registered app login listener receives the
                // code and message as a login failure.
                LoadingDialogManager.dismissAllAfter(3);
                L.e("请求结果", msg);
                Toast.makeText(EightdRoughtSDKRegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                // app获取错误值
                if (DataStore.getInstance().getAppLoginListener() != null) {
                    DataStore.getInstance().getAppLoginListener().onLoginFailed(code, msg);
                }
            }

            @Override
            public void onResponseData(String str) {
                UserInfo userInfo = FastJson.pareseObject(str, UserInfo.class);
                // Success requires a parsed body, non-null data and code 1. Anything else goes to
                // the else branch at the end.
                if (userInfo != null && userInfo.getData() != null && userInfo.getCode() == 1) {
                    EightdRoughtSelectPhone selectPhone = new EightdRoughtSelectPhone();
                    selectPhone.setUserid(userInfo.getData().getId());
                    selectPhone.setName(accountName);
                    selectPhone.setPassword(password);
                    // Despite its name, this holds the new user id, which is used to find earlier
                    // saved entries for the same user.
                    String bindMobile = userInfo.getData().getId();
                    List<EightdRoughtSelectPhone> selectPhoneList = SharedPreferenceUtil.getSelectBean(activity, "selectphone");
                    if (selectPhoneList == null || selectPhoneList.size() <= 0) {
                        phoneList.add(selectPhone);
                        SharedPreferenceUtil.putSelectBean(activity, phoneList, "selectphone");
                    } else {
                        // Removes saved entries with the same user id and puts the new one at
                        // index 0, so the newest account comes first. For example, a saved list
                        // [B, A] after registering A becomes [B], then [A, B].
                        for (int i = 0; i < selectPhoneList.size(); i++) {
                            if (bindMobile.equals(selectPhoneList.get(i).getUserid())) {
                                selectPhoneList.remove(i);
                            }
                        }
                        selectPhoneList.add(0, selectPhone);
                        SharedPreferenceUtil.putSelectBean(activity, selectPhoneList, "selectphone");
                    }
                    // 上传firebase
                    FirebaseUtils.uploadFirebaseToken(activity, userInfo.getData().getToken());

                    // The account name, password and login type are stored under plain preference
                    // keys.
                    SharedPreferenceUtil.savePreference(EightdRoughtSDKRegisterActivity.this, "account", accountName);
                    SharedPreferenceUtil.savePreference(EightdRoughtSDKRegisterActivity.this, "psd", password);
                    SharedPreferenceUtil.savePreference(EightdRoughtSDKRegisterActivity.this, "login_type", "3");

                    // DataStore is marked logged in before the listener and the dismiss callback
                    // run, so both read the new user from it.
                    DataStore.getInstance().setLogin(true).setUserInfo(userInfo.getData());
                    SharedPreferenceUtil.savePreference(EightdRoughtSDKRegisterActivity.this, "key_login_res", str);

                    // token
                    if (userInfo.getData().getToken() != null) {
                        SharedPreferenceUtil.savePreference(EightdRoughtSDKRegisterActivity.this, "token", userInfo.getData().getToken());
                    }
                    SharedPreferenceUtil.savePreference(EightdRoughtSDKRegisterActivity.this, "token_expire", userInfo.getData().getToken_expire());

                    if (DataStore.getInstance().getAppLoginListener() != null) {
                        // The listener gets the raw JSON, 0, and ball_switch from the URL data, or
                        // 0 when there is no URL data.
                        DataStore.getInstance().getAppLoginListener().onLoginSuccess(str, 0, (DataStore.getInstance().getUrlData() == null ? 0 : DataStore.getInstance().getUrlData().getBall_switch()));
                    }

                    // 事件统计
                    // 统计登陆成功
                    AnalyticsUtils.getInstance().loginDay(activity, userInfo.getData().getLogin_days());
                    AnalyticsUtils.getInstance().complete_registration(activity, "Platform");

                    // The event token string is passed to Adjust unchanged.
                    AdjustTracker.logEvent("gsiajz");

                    Intent intent = new Intent();
                    intent.putExtra("success_message_login", str);
                    // The caller that used request code 1002 receives result 1004 with the raw
                    // response under "success_message_login".
                    setResult(1004, intent);

                    // Follow-ups run only from the dismiss callback, and finish() comes after
                    // them, so this activity stays open until they have started.
                    LoadingDialogManager.dismissAllAnimated(2, new LoadingDialogManager.DismissCallback() {
                        @Override
                        public void dismiss() {
                            // 检查是否需要弹出公告
                            if (DataStore.getInstance().getUrlData() != null && !TextUtils.isEmpty(DataStore.getInstance().getUrlData().getSdk_notice())) {
                                EightdRoughtAnnouncementActivity.start(activity);
                            }
                            // Reads the user stored in DataStore on success; the guide screen
                            // opens when update_app_show equals 1.
                            if (1 == DataStore.getInstance().getUserInfo().getUpdate_app_show()) {
                                EightdRoughtGuideActivity.start(activity);
                            }

                            // 绑定手机弹框
                            BindMobileUtils.checkBindMobilePopup(userInfo.getData().getToken(), activity);
                            CommentConfigLoader.fetchCommentConfig(activity, userInfo.getData().getToken());
                            RefundCheckUtils.checkRefundPopup(activity, userInfo.getData().getToken(), userInfo.getData().getId());

                            // 关闭通用登录页面和login页面
                            ActivityManagerUtil.getInstance().finishActivity(EightdRoughtSDKLoginActivity.class);
                            finish();
                        }
                    });
                } else {
                    // On rejection the dialog closes at once. The server message is shown when the
                    // body parsed, otherwise a generic request-failed toast.
                    LoadingDialogManager.dismissAll();
                    if (userInfo != null) {
                        ToastUtil.show(activity, userInfo.getMsg());
                    } else {
                        ToastUtil.showRequestFailed(activity);
                    }
                }
            }
        });
    }

    /**
     * Fields are trimmed, and the first failing check shows one toast. The order is: empty
     * account, empty password, account under 6, password under 6, empty confirmation, mismatch.
     * For example " abc12 " trims to 5 characters and gets the less-than-6 message.
     */
    private void checkInput() {
        accountName = accountInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        confirmPassword = confirmPasswordInput.getText().toString().trim();

        if (TextUtils.isEmpty(accountName)) {
            Toast.makeText(this, R.string.login_account_null, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.login_psd_null, Toast.LENGTH_SHORT).show();
        } else if (accountName.length() < 6) {
            Toast.makeText(this, R.string.login_account_less6, Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6) {
            Toast.makeText(this, R.string.login_psd_less6, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(confirmPassword)) {
            Toast.makeText(this, R.string.login_psd_null, Toast.LENGTH_SHORT).show();
        } else if (password.equals(confirmPassword)) {
            submitRegistration();
        } else {
            Toast.makeText(this, R.string.login_psd_not_equals, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initViews() {
        // Views are found by resource name, so the layout set in setContentLayout must contain all
        // of these ids.
        captchaImage = findViewByResName("iv_identify_code");
        confirmPasswordInput = findViewByResName("et_user_psd2");
        passwordToggle = findViewByResName("iv_vpsd");
        passwordInput = findViewByResName("et_user_psd");
        registerButton = findViewByResName("tv_register");
        accountInput = findViewByResName("et_user_name");
        agreeCheckBox = findViewByResName("cb_protocol");
        loginLayout = findViewByResName("ll_login");
        protocolText = findViewByResName("tv_protocol");
        randomGenerateView = findViewByResName("view_random_generate");
        findViewByResName("iv_login_back");
        backLayout = findViewByResName("iv_login_back_rl");
        // Tapping fr_select flips the toggle's selected state. Selected shows the first password
        // in plain text and unselected masks it; the confirmation field is not affected.
        View selectView = findViewByResName("fr_select");
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordToggle.setSelected(!passwordToggle.isSelected());
                if (passwordToggle.isSelected()) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        setTitleOrLogo(true, "");
    }

    @Override
    protected void initData() {
        // A stored language takes priority, and "en" becomes "en_US"; any other stored value
        // passes through unchanged. With nothing stored, the locale default is used.
        if(!TextUtils.isEmpty(LanguagePrefs.getLanguage(DataStore.getInstance().getContext()))){
            language = LanguagePrefs.getLanguage(DataStore.getInstance().getContext());
            if (language.equals("en")) {
                language = "en_US";
            }
        }else{
            language = LocaleUtil.getDefaultLanguage();
        }
    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_sdk_register");
    }

    @Override
    protected void initExtras() {
        // The first captcha is requested here; tapping the image requests a new one through
        // onClick.
        loadCaptcha();
    }

    @Override
    protected void bindListeners() {
        // These views route to onClick(View) below, while the back layout gets its own listener.
        captchaImage.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        randomGenerateView.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen with no transition animation, then closes this one.
                EightdRoughtSDKLoginActivity.start(EightdRoughtSDKRegisterActivity.this);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * The empty override means the system back key does nothing here. The user leaves through the
     * back layout or the other buttons.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Each id is resolved from its name at click time. The checks are separate ifs, and a view
     * matches at most one of them.
     */
    @Override
    public void onClick(View v) {
        // 验证码
        if (v.getId() == ResourceIds.getViewId(this, "iv_identify_code")) {
            loadCaptcha();
        }
        // 注册
        if (v.getId() == ResourceIds.getViewId(this, "tv_register")) {
            // Validation runs only while the agreement box is checked; otherwise a long toast asks
            // the user to agree.
            if (agreeCheckBox.isChecked()) {
                checkInput();
            } else {
                Toast.makeText(this, R.string.Please_agree_to_the_privacy_agreement, Toast.LENGTH_LONG).show();
            }
        }
        // 登录
        if (v.getId() == ResourceIds.getViewId(this, "ll_login")) {
            // Uses the context that launch stored in DataStore and casts it to Activity. This
            // screen stays open underneath.
            EightdRoughtSDKLoginActivity.start((Activity) DataStore.getInstance().getContext());

        }
        if (v.getId() == ResourceIds.getViewId(this, "view_random_generate")) {
            // This screen finishes first, with no transition, before the fast-login screen is
            // started from it.
            finish();
            overridePendingTransition(0, 0);
            EightdRoughtSDKFastLoginActivity.start(this);
        }
        // 隐私协议
        if (v.getId() == ResourceIds.getViewId(this, "tv_protocol")) {
            // The URL is the service address plus the resolved language. For example, a stored
            // "en" gives "?language=en_US".
            new WebViewActivity.WebViewIntentBuilder()
                    .setContext(activity)
                    .setUrl(DataStore.getInstance().getUrlData().getService() + "?language=" + language)
                    .start();
        }
    }
}
