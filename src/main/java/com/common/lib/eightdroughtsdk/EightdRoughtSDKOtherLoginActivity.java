/*
 * Runs the third-party sign-in screen and turns a Google or Facebook sign-in into an SDK login,
 * reporting the outcome to the host listener kept in DataStore. Clicks arrive in onClick. A Google
 * result comes back through onActivityResult under request code 9001 into handleGoogleSignIn,
 * while Facebook continues inside its FaceBookLoginListener callback. Both then call
 * socialLoginManager with a platform code ("1" Google, "2" Facebook) and a six-digit password. On
 * a reply with code 1 the user is stored in DataStore, the account moves to the front of the
 * "selectphone" preference list, and after the loading dialog closes follow-up screens may open
 * and the activity finishes. Other buttons switch to the fast or account login screens, open the
 * service terms page or show the language dialog.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.common.lib.AnalyticsUtils;
import com.common.lib.DataStore;
import com.common.lib.LanguagePrefs;
import com.common.lib.R;
import com.common.lib.WebViewActivity;
import com.common.lib.eightdroughtentity.EightdRoughtSelectPhone;
import com.common.lib.eightdroughtentity.UserInfo;
import com.common.lib.eightdroughtlistener.AppLoginListener;
import com.common.lib.eightdroughtlistener.FaceBookLoginListener;
import com.common.lib.eightdroughtpopupwindow.LanguageCutDialog;
import com.common.lib.eightdroughtutils.CommentConfigLoader;
import com.common.lib.eightdroughtutils.FastJson;
import com.common.lib.eightdroughtutils.FirebaseUtils;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.LocaleUtil;
import com.common.lib.eightdroughtutils.RandomUtils;
import com.common.lib.eightdroughtutils.RefundCheckUtils;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtwidget.LoadingDialogManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明：SDK 第三方登陆页面
 */

public class EightdRoughtSDKOtherLoginActivity extends BaseActivity {

    /**
     * Performs the sign-in requests and server exchange for both providers. It is created in
     * initExtras and used by onStart, onActivityResult and every click handler, so they all share
     * this one instance.
     */
    private CommonLoginApi socialLoginManager;

    private View googleLoginView;
    private View facebookLoginView;
    private View naverLoginView;
    private View fastLoginView;
    private View accountLoginView;
    private TextView serviceProtocolText;
    private LinearLayout languageCutLayout;
    /**
     * Locale code set in initData and appended as the language query parameter of the service
     * terms URL.
     */
    private String language;
    /**
     * Id of the last Facebook login, read from the "fb_login" preference. It is used to find that
     * user's saved password among the stored accounts.
     */
    private String fbuserid;//当前fb登陆的用户id
    /**
     * Starts as a fresh random six-digit string for each activity instance. It is replaced by the
     * stored password when a saved account's user id matches fbuserid, so a returning Facebook
     * user sends the same value again.
     */
    private String fb_psw = "" + RandomUtils.randomSixDigit();//Facebook密码
    /**
     * Set in handleGoogleSignIn from the first saved account, or randomly when none is saved. It
     * is then sent to the server and stored under "google_psw".
     */
    private String google_psw;//Google密码

    /**
     * Snapshot of the saved account list taken when Facebook sign-in succeeds; it is only searched
     * for a password, never written back.
     */
    private List<EightdRoughtSelectPhone> savedAccountsForFb=null;//手机号密码选择集合
    /**
     * Snapshot of the saved account list taken when the Google result arrives; only its first
     * entry is consulted.
     */
    private List<EightdRoughtSelectPhone> savedAccountsForGoogle=null;//googele手机号密码选择集合

    /**
     * Stores the caller as the DataStore context before launching, since initData reads the
     * language through that context. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
     * instance of this screen, and the result returns to the caller under request code 1002.
     */
    public static void start(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, EightdRoughtSDKOtherLoginActivity.class);
            DataStore.getInstance().setContext(activity);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(intent, 1002);
        }
    }

    @Override
    protected void setContentLayout() {
        // The layout, like every view below, is resolved by resource name rather than by a
        // generated id.
        setLayoutByName("activity_sdk_other_login");
    }

    @Override
    protected void initViews() {
        googleLoginView = findViewByResName("view_google_login");
        facebookLoginView = findViewByResName("view_facebook_login");
        naverLoginView = findViewByResName("view_naver_login");
        fastLoginView = findViewByResName("view_fast_login");
        accountLoginView = findViewByResName("view_account_login");
        AppCompatCheckBox protocolCheckBox = (AppCompatCheckBox) findViewByResName("cb_login_protocol");
        serviceProtocolText = (TextView) findViewByResName("tv_service_protocol");
        View huaweiLoginView = findViewByResName("view_huawei_login");
        languageCutLayout = (LinearLayout) findViewByResName("login_language_cut");

    }

    @Override
    protected void initData() {
        // An empty stored language falls back to the system language. A stored plain "en" becomes
        // "en_US", and any other stored code is used unchanged, e.g. "ko" stays "ko".
        if (TextUtils.isEmpty(LanguagePrefs.getLanguage(activity))) {
            language= LocaleUtil.getSystemLanguage();
        } else {
            language = LanguagePrefs.getLanguage(DataStore.getInstance().getContext());
            if(language.equals("en")){
                language="en_US";
            }
        }
    }

    @Override
    protected void initExtras() {
        // Built with this activity; every later login path and the onStart call depend on it
        // already being set.
        socialLoginManager = new CommonLoginApi(this);
    }

    @Override
    protected void bindListeners() {
        // Each button routes to this activity's onClick, which tells them apart by resource id.
        googleLoginView.setOnClickListener(this);
        facebookLoginView.setOnClickListener(this);
        naverLoginView.setOnClickListener(this);
        fastLoginView.setOnClickListener(this);
        accountLoginView.setOnClickListener(this);
        //设置text的样式
        serviceProtocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        serviceProtocolText.getPaint().setAntiAlias(true);
        serviceProtocolText.setOnClickListener(this);
        languageCutLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.e("onActivityResult","onActivityResult---EightdRoughtSDKOtherLoginActivityrequestCode=="+requestCode);
        // Every result goes to the Facebook handler first, whatever its request code. Only code
        // 9001, the Google sign-in request, continues to handleGoogleSignIn.
        socialLoginManager.onFacebookResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            handleGoogleSignIn(data);
        }
    }

    /**
     * Chooses the Google password, extracts the signed-in account from the result intent and
     * exchanges it through socialLoginManager with platform code "1". When extraction fails,
     * getResult throws ApiException and the catch block reports it.
     */
    private void handleGoogleSignIn(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);


        // When any accounts are saved, the first entry's password is reused whatever user it
        // belongs to, because the list keeps the latest login at index 0. With a missing or empty
        // list, a new random six-digit value is made. If the first entry is null, google_psw keeps
        // its earlier value.
        savedAccountsForGoogle = SharedPreferenceUtil.getSelectBean(activity,"selectphone");
        if(savedAccountsForGoogle!=null && savedAccountsForGoogle.size()>0){
            EightdRoughtSelectPhone selectPhone = savedAccountsForGoogle.get(0);
            if(selectPhone!=null){
                google_psw=selectPhone.getPassword();
            }
        }else{
            google_psw=""+ RandomUtils.randomSixDigit();
        }

        try {
            // Throws ApiException when the intent carries a sign-in error, such as a cancelled or
            // failed sign-in, and control jumps to the catch below.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            socialLoginManager.firebaseAuthWithGoogle(account, new AppLoginListener() {
                @Override
                public void onLoginSuccess(String msg, int returningUser, int ballSwitch) {
                    // Runs before the code check, so DataStore is marked logged in for any
                    // parsable reply that has a data object, whatever its code.
                    saveUserInfo(msg);
                    UserInfo info = FastJson.pareseObject(msg, UserInfo.class);
                    LoadingDialogManager.DismissCallback callback = null;
                    // Only code 1 with a data object counts as success. Any other reply shows the
                    // server message once the loading dialog has closed.
                    if (info != null && info.getData() != null && info.getCode()==1) {

                        FirebaseUtils.uploadFirebaseToken(activity,info.getData().getToken());

                        // is_new equal to 1 marks a fresh registration: analytics records it and
                        // the host listener gets returningUser 0, otherwise 1. ballSwitch comes
                        // from the loaded URL data, or 0 when none is loaded.
                        if (info != null && info.getData() != null && info.getData().getIs_new()==1) {
                            AnalyticsUtils.getInstance().complete_registration(activity,"Google");
                            DataStore.getInstance().getAppLoginListener().onLoginSuccess(msg, 0,(DataStore.getInstance().getUrlData() == null ? 0 : DataStore.getInstance().getUrlData().getBall_switch()));
                        }else{
                            DataStore.getInstance().getAppLoginListener().onLoginSuccess(msg, 1,(DataStore.getInstance().getUrlData() == null ? 0 : DataStore.getInstance().getUrlData().getBall_switch()));
                        }
                        // The saved entry pairs the server's user id and name with the password
                        // just sent to the server, so the next Google sign-in can reuse it.
                        EightdRoughtSelectPhone selectPhone=new EightdRoughtSelectPhone();
                        selectPhone.setUserid(info.getData().getId());
                        selectPhone.setName(info.getData().getName());
                        selectPhone.setPassword(google_psw);
                        //查询有没有已将存在的账号
                        List<EightdRoughtSelectPhone> newAccounts=new ArrayList<>();
                        String loggedInUserId=info.getData().getId();//当前登陆的用户
                        List<EightdRoughtSelectPhone> savedAccounts = SharedPreferenceUtil.getSelectBean(activity,"selectphone");
                        // Any saved entry with the same user id is removed and the new entry is
                        // inserted at index 0, keeping the latest login first. For example, saved
                        // [B, A] with A logging in becomes [A, B].
                        if(savedAccounts!=null && savedAccounts.size()>0){
                            for(int i = 0;i<savedAccounts.size();i++){
                                String savedUserId=savedAccounts.get(i).getUserid();
                                if(loggedInUserId.equals(savedUserId)){
                                    savedAccounts.remove(i);
                                }
                            }
                            savedAccounts.add(0,selectPhone);
                            SharedPreferenceUtil.putSelectBean(activity,savedAccounts,"selectphone");
                        }else{
                            // With no saved list, a new single-entry list is written under the
                            // same "selectphone" key.
                            newAccounts.add(selectPhone);
                            SharedPreferenceUtil.putSelectBean(activity,newAccounts,"selectphone");
                        }

                        //登录统计
                        AnalyticsUtils.getInstance().loginDay(activity,info.getData().getLogin_days());
                        //将Google密码保存
                        SharedPreferenceUtil.savePreference(EightdRoughtSDKOtherLoginActivity.this,"google_psw",google_psw);
                        // Runs once the loading dialog has closed. It may open the announcement
                        // and update-guide screens, starts the comment-config and refund checks
                        // with the new token, and then finishes this screen.
                        callback = new LoadingDialogManager.DismissCallback() {
                            @Override
                            public void dismiss() {
                                // The announcement opens only when URL data is loaded, its
                                // sdk_notice text is non-empty and is_show_notice equals 1.
                                if (DataStore.getInstance().getUrlData() != null && !TextUtils.isEmpty(DataStore.getInstance().getUrlData().getSdk_notice()) && 1 == DataStore.getInstance().getUrlData().getIs_show_notice()) {
                                    EightdRoughtAnnouncementActivity.start(activity);
                                }

                                //更新版本提示-不强制更新时提示
                                if (1 == DataStore.getInstance().getUserInfo().getUpdate_app_show()) {
                                    // Reads the update flag from the user that saveUserInfo stored
                                    // in DataStore at the start of this callback.
                                    EightdRoughtGuideActivity.start(activity);
                                }
                                CommentConfigLoader.fetchCommentConfig(activity,info.getData().getToken());
                                RefundCheckUtils.checkRefundPopup(activity,info.getData().getToken(),info.getData().getId());
                                AnalyticsUtils.getInstance().loginDay(activity,info.getData().getLogin_days());
                                finish();
                            }
                        };
                    } else {
                        callback = new LoadingDialogManager.DismissCallback() {
                            @Override
                            public void dismiss() {
                                ToastUtil.show(activity, info.getMsg());
                            }
                        };
                    }
                    // Closes the loading dialogs and then runs whichever callback was chosen
                    // above.
                    LoadingDialogManager.dismissAllAnimated(2, callback);
                }

                // A failed exchange closes the dialogs, shows the server text and forwards the
                // code and message to the host listener when one is set.
                @Override
                public void onLoginFailed(int i, String shibai) {
                    LoadingDialogManager.dismissAllAfter(3);
                    Toast.makeText(EightdRoughtSDKOtherLoginActivity.this, shibai, Toast.LENGTH_SHORT).show();
                    if (DataStore.getInstance() != null && DataStore.getInstance().getAppLoginListener() != null) {
                        DataStore.getInstance().getAppLoginListener().onLoginFailed(i, shibai);
                    }

                }

                // A cancellation reported by the exchange is ignored on this screen.
                @Override
                public void onLogincancel() {

                }
            }, "1",google_psw);
        } catch (ApiException e) {
            // Reached when the Google result carries an error. It shows a toast and closes the
            // loading dialog, and the host listener is not called.
            Toast.makeText(EightdRoughtSDKOtherLoginActivity.this, R.string.google_service_null, Toast.LENGTH_SHORT).show();
            LoadingDialogManager.dismissAllAfter(3);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click and compared in order, and the first match
        // handles the click.
        if (v.getId() ==
                ResourceIds.getViewId(this, "view_google_login")) {
            // Google and Facebook sign-in are refused with a toast while DataStore already reports
            // a login.
            if (isAlreadyLoggedIn()) {
                return;
            }
            // The dialog opens before Google sign-in starts. It is closed by handleGoogleSignIn's
            // callbacks or its catch block once the result returns under request code 9001.
            LoadingDialogManager.show(this);
            socialLoginManager.initGoogleLogin(this);
            socialLoginManager.googleLogin(this);
        } else if (v.getId() ==
                ResourceIds.getViewId(this, "view_facebook_login")) {
            if (isAlreadyLoggedIn()) {
                return;
            }
            // Unlike the Google path, the loading dialog appears only after the Facebook SDK
            // reports success.
            socialLoginManager.facebookLogin(this, new FaceBookLoginListener() {
                @Override
                public void onSuccess(final LoginResult loginResult) {
                    L.e("登陆成功--->", "facebook login success");
                    LoadingDialogManager.show(EightdRoughtSDKOtherLoginActivity.this);


                    // Looks up the password saved for the last Facebook user id, stopping at the
                    // first match. For example, "fb_login" = "42" and a saved entry with user id
                    // "42" sets fb_psw to that entry's password. If nothing matches, fb_psw keeps
                    // its random start value.
                    savedAccountsForFb = SharedPreferenceUtil.getSelectBean(activity,"selectphone");
                    fbuserid = (String) SharedPreferenceUtil.getPreference(activity,"fb_login","");
                    L.e("EightdRoughtSDKOtherLoginActivity","onSuccess: fbuserid "+fbuserid);
                    if(savedAccountsForFb!=null && savedAccountsForFb.size()>0){
                        for(int i = 0;i<savedAccountsForFb.size();i++){
                            EightdRoughtSelectPhone selectPhone = savedAccountsForFb.get(i);
                            if(fbuserid.equals(selectPhone.getUserid())){
                                L.e("EightdRoughtSDKOtherLoginActivity","onSuccess: 找到对应用户 "+selectPhone.getUserid());
                                fb_psw=selectPhone.getPassword();
                                break;
                            }
                        }
                    }

                    // Exchanges the Facebook session with the server under platform code "2",
                    // sending fb_psw.
                    socialLoginManager.fbTokenSign(new AppLoginListener() {
                        @Override
                        public void onLoginSuccess(String msg, int returningUser, int ballSwitch) {
                            // Success handling matches the Google path except for the analytics
                            // label. The user id is also saved as "fb_login", so the next Facebook
                            // sign-in can find this account's password.
                            saveUserInfo(msg);
                            UserInfo info = FastJson.pareseObject(msg, UserInfo.class);
                            LoadingDialogManager.DismissCallback callback = null;
                            if (info != null && info.getData() != null && info.getCode() == 1) {

                                FirebaseUtils.uploadFirebaseToken(activity,info.getData().getToken());

                                if (info != null && info.getData() != null && info.getData().getIs_new()==1) {
                                    AnalyticsUtils.getInstance().complete_registration(activity,"FaceBook");
                                    DataStore.getInstance().getAppLoginListener().onLoginSuccess(msg, 0,(DataStore.getInstance().getUrlData() == null ? 0 : DataStore.getInstance().getUrlData().getBall_switch()));
                                }else{
                                    DataStore.getInstance().getAppLoginListener().onLoginSuccess(msg, 1,(DataStore.getInstance().getUrlData() == null ? 0 : DataStore.getInstance().getUrlData().getBall_switch()));
                                }
                                EightdRoughtSelectPhone selectPhone=new EightdRoughtSelectPhone();
                                selectPhone.setUserid(info.getData().getId());
                                selectPhone.setName(info.getData().getName());
                                selectPhone.setPassword(fb_psw);
                                //查询有没有已将存在的账号
                                List<EightdRoughtSelectPhone> newAccounts=new ArrayList<>();
                                String loggedInUserId=info.getData().getId();//当前登陆的用户
                                List<EightdRoughtSelectPhone> savedAccounts = SharedPreferenceUtil.getSelectBean(activity,"selectphone");
                                // Same reordering as the Google path: a matching entry is dropped
                                // and the new one is placed at index 0.
                                if(savedAccounts!=null && savedAccounts.size()>0){
                                    for(int i = 0;i<savedAccounts.size();i++){
                                        String savedUserId=savedAccounts.get(i).getUserid();
                                        if(loggedInUserId.equals(savedUserId)){
                                            savedAccounts.remove(i);
                                        }
                                    }
                                    savedAccounts.add(0,selectPhone);
                                    SharedPreferenceUtil.putSelectBean(activity,savedAccounts,"selectphone");
                                }else{
                                    newAccounts.add(selectPhone);
                                    SharedPreferenceUtil.putSelectBean(activity,newAccounts,"selectphone");
                                }

                                //登录统计
                                AnalyticsUtils.getInstance().loginDay(activity,info.getData().getLogin_days());
                                //将fb用户id保存
                                SharedPreferenceUtil.savePreference(EightdRoughtSDKOtherLoginActivity.this,"fb_login",info.getData().getId());
                                //将Facebook密码保存
                                SharedPreferenceUtil.savePreference(EightdRoughtSDKOtherLoginActivity.this,"fb_psw",fb_psw);

                                // After the dialog closes, it may open the announcement and update
                                // screens, runs the comment-config and refund checks, and finishes
                                // the activity.
                                callback = new LoadingDialogManager.DismissCallback() {
                                    @Override
                                    public void dismiss() {
                                        if (DataStore.getInstance().getUrlData() != null && !TextUtils.isEmpty(DataStore.getInstance().getUrlData().getSdk_notice()) && 1 == DataStore.getInstance().getUrlData().getIs_show_notice()) {
                                            EightdRoughtAnnouncementActivity.start(activity);
                                        }

                                        //更新版本提示-不强制更新时提示
                                        if (1 == DataStore.getInstance().getUserInfo().getUpdate_app_show()) {
                                            EightdRoughtGuideActivity.start(activity);
                                        }
                                        CommentConfigLoader.fetchCommentConfig(activity,info.getData().getToken());
                                        RefundCheckUtils.checkRefundPopup(activity,info.getData().getToken(),info.getData().getId());
                                        AnalyticsUtils.getInstance().loginDay(activity,info.getData().getLogin_days());
                                        finish();
                                    }
                                };
                            } else {
                                callback = new LoadingDialogManager.DismissCallback() {
                                    @Override
                                    public void dismiss() {
                                        ToastUtil.show(activity, info.getMsg());
                                    }
                                };
                            }
                            LoadingDialogManager.dismissAllAnimated(2, callback);

                        }

                        @Override
                        public void onLoginFailed(int i, String shibai) {
                            // The toast and the host callback run before the dialog closes. The
                            // empty dismiss callback means nothing further happens afterwards.
                            Toast.makeText(EightdRoughtSDKOtherLoginActivity.this, shibai, Toast.LENGTH_SHORT).show();
                            if (DataStore.getInstance() != null && DataStore.getInstance().getAppLoginListener() != null) {
                                DataStore.getInstance().getAppLoginListener().onLoginFailed(i, shibai);
                            } 

                            LoadingDialogManager.dismissAllAnimated(3, new LoadingDialogManager.DismissCallback() {
                                @Override
                                public void dismiss() {
                                }
                            });

                        }

                        @Override
                        public void onLogincancel() {

                        }
                    }, "2",fb_psw);
                }

                // A Facebook cancel or failure only shows a toast and logs. The host listener is
                // not notified, and no loading dialog was opened on this path.
                @Override
                public void onCancel() {
                    Toast.makeText(EightdRoughtSDKOtherLoginActivity.this, R.string.account_login_cancel, Toast.LENGTH_SHORT).show();
                    L.d("facebook登陆失败", "取消登陆");
                }

                @Override
                public void onFailed(String msg) {
                    Toast.makeText(EightdRoughtSDKOtherLoginActivity.this, R.string.account_login_failure, Toast.LENGTH_SHORT).show();
                    L.d("facebook登陆失败", msg);
                }
            });
        } else if (v.getId() ==
                ResourceIds.getViewId(this, "view_fast_login")) {
            // Finishes without a transition animation before starting the fast login screen. It
            // records under "is_already_used_fast_login" that fast login has been used.
            finish();
            overridePendingTransition(0, 0);
            EightdRoughtSDKFastLoginActivity.start(this);
            SharedPreferenceUtil.savePreference(EightdRoughtSDKOtherLoginActivity.this, "is_already_used_fast_login", true);
        } else if (v.getId() == ResourceIds.getViewId(this, "view_account_login")) {
            // Swaps this screen for the account login screen, also without animation.
            finish();
            overridePendingTransition(0, 0);
            EightdRoughtSDKLoginActivity.start(this);
        } else if (v.getId() == ResourceIds.getViewId(this, "tv_service_protocol")) {
            // Opens the service terms URL from the loaded URL data with the language from initData
            // appended, e.g. "<service>?language=en_US".
            new WebViewActivity.WebViewIntentBuilder().setContext(activity).setUrl(DataStore
                    .getInstance().getUrlData().getService()+"?language="+language).start();
        } else if (v.getId() == ResourceIds.getViewId(this, "view_huawei_login")) {
            LoadingDialogManager.show(EightdRoughtSDKOtherLoginActivity.this);
        } else if (v.getId() == ResourceIds.getViewId(this, "login_language_cut")) {
            // Shows the language switch dialog over this screen.
            new LanguageCutDialog(EightdRoughtSDKOtherLoginActivity.this).show();
        }
    }

    /**
     * Returns DataStore's login flag and shows an already-logged-in toast when it is true.
     */
    private boolean isAlreadyLoggedIn() {
        if (DataStore.getInstance().isLogin()) {
            Toast.makeText(EightdRoughtSDKOtherLoginActivity.this, R.string.account_has_logined, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back-press event reports a cancel to the host listener and is consumed, so
        // back never closes this screen. Repeat events and other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (DataStore.getInstance() != null && DataStore.getInstance().getAppLoginListener() != null) {
                DataStore.getInstance().getAppLoginListener().onLogincancel();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // socialLoginManager must already have been set by initExtras, otherwise this call throws.
        socialLoginManager.onStart();
    }

    /**
     * Parses the server reply and, when it has a data object, marks DataStore logged in and stores
     * that data as the current user. Unparsable replies, or replies without data, change nothing.
     * The dismiss callbacks later read the update flag from this stored user.
     */
    private void saveUserInfo(String msg) {
        UserInfo info = FastJson.pareseObject(msg, UserInfo.class);
        if (info != null && info.getData() != null) {
            DataStore.getInstance().setLogin(true).setUserInfo(info.getData());
        }
    }
}
