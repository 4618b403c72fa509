/*
 * Shows an account menu that reports which sign-in methods are linked to the current user and
 * starts the flows that link more. onCreate calls loadBindStatus, which posts the stored token and
 * fills five bind labels and five Boolean flags from the server reply, while bindListeners reads
 * the stored user info to pick a login-type icon and hide rows per login channel. onClick routes
 * each tap by view id resolved from its resource name and skips any bind flow whose flag is
 * already true. The Google and Facebook flows come back through onActivityResult, where a Google
 * ID token is posted to link the account. The fields language, userToken, userName and
 * loginChannel are set in one step and read in the others.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.DataStore;
import com.common.lib.LanguagePrefs;
import com.common.lib.R;
import com.common.lib.WebViewActivity;
import com.common.lib.eightdroughtentity.EightdRoughtBindStatusBean;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtsdk.servicesystem.ServiceWorkorderActivity;
import com.common.lib.eightdroughtutils.FastJson;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.LocaleUtil;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtutils.WebUrlBuilder;
import com.common.lib.eightdroughtwidget.LoadingDialogManager;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EightdRoughtMenuActivity extends BaseActivity {
    /**
     * Holds this activity; several branches cast it to Activity for static starters and the
     * Facebook login call.
     */
    Context context = this;
    private LinearLayout customServiceLayout, switchAccountLayout;
    private TextView userIdText;
    private  TextView privacyText;
    private ImageView closeIcon;
    private TextView platformBindText,facebookBindText,mailBindText,googleBindText,phoneBindText;
    private ImageView loginTypeIcon;
    private View platformBindLayout,googleBindLayout,facebookBindLayout,mailBindLayout;
    private RelativeLayout closeLayout,websiteLayout;
    /**
     * userToken comes from preferences in loadBindStatus; userName and loginChannel come from
     * bindListeners and stay null when no user info is stored, yet both are still sent to later
     * screens and the Google bind request.
     */
    String userToken,userName,loginChannel;
    /**
     * Set only in loadBindStatus; the label helpers and the privacy link call equals on it, so
     * they rely on loadBindStatus having run first.
     */
    private String language;

    private GoogleSignInClient googleSignInClient;
    private CallbackManager callbackManager;
    /**
     * All flags start false, so until the bind-status reply arrives every bind tap goes ahead and
     * opens its flow.
     */
    private Boolean emailBound = false;
    private Boolean googleBound = false;
    private Boolean facebookBound = false;
    private Boolean platformBound = false;
    private Boolean phoneBound = false;

    /**
     * Stores a fresh CallbackManager on each tap so onActivityResult can forward the Facebook
     * result to it; the login is requested with only the public_profile permission.
     */
    private void initFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));
    }

    private void loadBindStatus() {
        // A stored language preference wins over the locale default, and a bare "en" is widened to
        // "en_US"; for example a stored "en" becomes "en_US", while a stored "zh_TW" is kept as
        // is.
        if(TextUtils.isEmpty(LanguagePrefs.getLanguage(DataStore.getInstance().getContext()))){
            language = LocaleUtil.getDefaultLanguage();
        }else {
            language = LanguagePrefs.getLanguage(DataStore.getInstance().getContext());
            if (language.equals("en")){
                language = "en_US";
            }
            Log.e("EightdRoughtMenuActivity", "post:language " + language);
        }
        Map<String, String> params = new HashMap<>();

        // The request body is the common parameters plus the saved token, which is an empty string
        // when none has been saved.
        HashMap<String, String> commonParams = WebUrlBuilder.buildCommonParams();
        userToken = (String) SharedPreferenceUtil.getPreference(this, "token", "");
        commonParams.put("token", userToken);

        // On failure only a generic toast is shown, so the labels keep their layout text and every
        // flag stays false.
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_GET_BIND_STATUS, commonParams, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String msg) {
                L.e("请求结果", msg);
                ToastUtil.showToast(context);
            }

            @Override
            public void onResponseData(String response) {
                L.e("请求返回",response);
                EightdRoughtBindStatusBean eightdRoughtBindStatusBean = FastJson.pareseObject(response,EightdRoughtBindStatusBean.class);
                // Nothing changes if the reply does not parse or has no data. Each field counts as
                // bound only when it equals 1, and any other value shows the unbound text; the
                // platform row uses the change-account text instead of the go-to-bind text.
                if(eightdRoughtBindStatusBean!=null&&eightdRoughtBindStatusBean.getData()!=null){
                    //0->未绑定 1->已绑定

                    if(eightdRoughtBindStatusBean.getData().getPt_bind()==1){
                        setBoundStatus(platformBindText);
                        platformBound = true;
                    }else{
                        setChangeAccountLink(platformBindText);
                        platformBound = false;
                    }

                    if(eightdRoughtBindStatusBean.getData().getGg_bind()==1){
                        setBoundStatus(googleBindText);
                        googleBound = true;
                    }else
                    {
                        setGoToBindStatus(googleBindText);
                        googleBound = false;
                    }
                    if(eightdRoughtBindStatusBean.getData().getFb_bind()==1){
                        setBoundStatus(facebookBindText);
                        facebookBound = true;
                    }else{
                        setGoToBindStatus(facebookBindText);
                        facebookBound = false;
                    }
                    if(eightdRoughtBindStatusBean.getData().getEmail_bind()==1){
                        setBoundStatus(mailBindText);
                        emailBound = true;
                    }else{
                        setGoToBindStatus(mailBindText);
                        emailBound = false;
                    }
                    if(eightdRoughtBindStatusBean.getData().getMobile_bind()==1){
                        setBoundStatus(phoneBindText);
                        phoneBound = true;
                    }else{
                        setGoToBindStatus(phoneBindText);
                        phoneBound = false;
                    }

                }
            }
        });
    }

    /**
     * Shows the bound text in gray. zh_CN selects simplified text, zh_TW traditional text, en_US
     * or en English, and any other code, such as "ja", falls back to the simplified text.
     */
    private void setBoundStatus(TextView bindText) {
        String accountStatus = "";
        if(language.equals("zh_CN")){
            accountStatus = "【已绑定】";
        }else if(language.equals("zh_TW")){
            accountStatus = "【已綁定】";
        }else if(language.equals("en_US")||language.equals("en")){
            accountStatus = "【Bound】";
        }else  {
            accountStatus = "【已绑定】";
        }
        bindText.setText(accountStatus);
        bindText.setTextColor(Color.parseColor("#6B6B6B"));
    }
    /**
     * Uses the same language table as setBoundStatus but shows the go-to-bind text in red, so
     * unbound rows stand out.
     */
    private void setGoToBindStatus(TextView bindText) {
        String accountStatus = "";
        if(language.equals("zh_CN")){
            accountStatus = "【前往绑定】";
        }else if(language.equals("zh_TW")){
            accountStatus = "【前往綁定】";
        }else if(language.equals("en_US")||language.equals("en")){
            accountStatus = "【Go to bind】";
        }else  {
            accountStatus = "【前往绑定】";
        }
        bindText.setText(accountStatus);
        bindText.setTextColor(Color.parseColor("#FF0E38"));
    }

    /**
     * 设置切换账号链接
     */
    private void setChangeAccountLink(TextView bindText) {
        // All four branches build the same bracketed string from one string resource, so the text
        // follows the app's resource locale rather than the language field.
        String accountStatus = "";
        if(language.equals("zh_CN")){
            accountStatus = "【"+context.getString(R.string.Change_account_link)+"】";
        }else if(language.equals("zh_TW")){
            accountStatus = "【"+context.getString(R.string.Change_account_link)+"】";
        }else if(language.equals("en_US")||language.equals("en")){
            accountStatus = "【"+context.getString(R.string.Change_account_link)+"】";
        }else  {
            accountStatus = "【"+context.getString(R.string.Change_account_link)+"】";
        }
        bindText.setText(accountStatus);
        bindText.setTextColor(Color.parseColor("#FF0E38"));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate returns; the reply callback writes to the label fields, so
        // they must already be assigned by then.
        loadBindStatus();
    }

    @Override
    protected void initExtras() {
        // The instance is not kept, so only the work done in its constructor has any effect here.
        new CommonLoginApi(this);
    }



    @Override
    protected void initViews() {
        // Views are looked up by resource name, and each cast must match the view type in the
        // activity_menu layout, or a ClassCastException follows.
        customServiceLayout = (LinearLayout) findViewByResName("ll_custom_service");
        switchAccountLayout = (LinearLayout) findViewByResName("ll_switch_account");
        userIdText = (TextView) findViewByResName("tv_user_id");
        privacyText =  (TextView) findViewByResName("tv_privace_protocol");
        closeIcon = (ImageView) findViewByResName("iv_close");
        platformBindText =  (TextView) findViewByResName("tv_platform_bind");
        googleBindText =  (TextView) findViewByResName("tv_google_bind");
        facebookBindText =  (TextView) findViewByResName("tv_facebook_bind");
        mailBindText =  (TextView) findViewByResName("tv_mail_bind");
        phoneBindText =  (TextView) findViewByResName("tv_phone_bind");
        loginTypeIcon = (ImageView) findViewByResName("iv_login_type");

        platformBindLayout = findViewByResName("ll_platform_bind");
        facebookBindLayout = findViewByResName("ll_facebook_bind");
        googleBindLayout = findViewByResName("ll_google_bind");
        mailBindLayout = findViewByResName("ll_mail_bind");
        closeLayout = (RelativeLayout) findViewByResName("iv_close_rl");
        websiteLayout = (RelativeLayout) findViewByResName("website_rl");
        setTitleOrLogo(true, "");

    }



    @Override
    protected void initData() {
    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_menu");
    }

    @Override
    protected void bindListeners() {
        // The phone row gets a listener here, but the channel branches below never change its
        // visibility.
        customServiceLayout.setOnClickListener(this);
        switchAccountLayout.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        mailBindText.setOnClickListener(this);
        platformBindText.setOnClickListener(this);
        facebookBindText.setOnClickListener(this);
        googleBindText.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        websiteLayout.setOnClickListener(this);
        phoneBindText.setOnClickListener(this);

        // With no user info the icon and row visibility stay as the layout defines them, and
        // userName and loginChannel remain null.
        if (DataStore.getInstance().getUserInfo() != null) {
            userName = DataStore.getInstance().getUserInfo().getName();
            if(!TextUtils.isEmpty(userName)){
                userIdText.setText(userName);
            }
            DataStore.getInstance().getUserInfo().getChannel_id();
            loginChannel = DataStore.getInstance().getUserInfo().getLogin_channel();
            //1->谷歌 2->Facebook 3->账号 4->游客 5->华为
            if ("1".equals(loginChannel)) {
                loginTypeIcon.setImageResource(ResourceIds.getDrawableId(context, "login_type_google"));
                googleBindLayout.setVisibility(View.GONE);
                facebookBindLayout.setVisibility(View.GONE);
                platformBindLayout.setVisibility(View.VISIBLE);
                mailBindLayout.setVisibility(View.GONE);
            } else if ("2".equals(loginChannel)) {
                loginTypeIcon.setImageResource(ResourceIds.getDrawableId(context, "login_type_facebook"));
                googleBindLayout.setVisibility(View.GONE);
                facebookBindLayout.setVisibility(View.GONE);
                platformBindLayout.setVisibility(View.VISIBLE);
                mailBindLayout.setVisibility(View.GONE);
            } else if ("3".equals(loginChannel)) {
                loginTypeIcon.setImageResource(ResourceIds.getDrawableId(context, "user_name"));
                googleBindLayout.setVisibility(View.VISIBLE);
                facebookBindLayout.setVisibility(View.VISIBLE);
                platformBindLayout.setVisibility(View.GONE);
            } else if ("4".equals(loginChannel)) {
                loginTypeIcon.setImageResource(ResourceIds.getDrawableId(context, "login_type_visitor"));
                googleBindLayout.setVisibility(View.VISIBLE);
                facebookBindLayout.setVisibility(View.VISIBLE);
                platformBindLayout.setVisibility(View.GONE);
            } else if ("5".equals(loginChannel)) {
                loginTypeIcon.setImageResource(ResourceIds.getDrawableId(context, "login_type_huawei"));
                googleBindLayout.setVisibility(View.GONE);
                facebookBindLayout.setVisibility(View.GONE);
                platformBindLayout.setVisibility(View.VISIBLE);
                mailBindLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Every click except close and switch account is ignored until URL data is present; both
        // toasts show the same message, one by R id and one by name lookup.
        if(DataStore.getInstance().getUrlData() ==null
                && v.getId() != ResourceIds.getViewId(context, "iv_close")
                && v.getId() != ResourceIds.getViewId(context, "iv_close_rl")
                && v.getId() != ResourceIds.getViewId(context, "ll_switch_account")){
            Toast.makeText(context, R.string.please_active_first, Toast.LENGTH_SHORT).show();
            Toast.makeText(context, ResourceIds.getStringId(context, "please_active_first"), Toast.LENGTH_SHORT).show();
            return;
        }

        // The user and pay URLs are passed through WebUrlBuilder.buildUrl before the web view
        // opens them.
        if (v.getId() == ResourceIds.getViewId(context, "ll_vip_center")) {
            L.e("WebviewURL",DataStore.getInstance().getUrlData().getUser());
            new WebViewActivity.WebViewIntentBuilder()
                    .setContext(context)
                    .setUrl(WebUrlBuilder.buildUrl(DataStore.getInstance().getUrlData().getUser(),context))
                    .start();
        } else if (v.getId() == ResourceIds.getViewId(context, "ll_recharge")) {
            new WebViewActivity.WebViewIntentBuilder()
                    .setContext(context)
                    .setUrl(WebUrlBuilder.buildUrl(DataStore.getInstance().getUrlData().getPay(),context))
                    .start();
        } else if (v.getId() == ResourceIds.getViewId(context, "ll_custom_service")) {
            // The token is appended with "&", so the support URL must already carry a query
            // string. Request code 1009 has no branch in onActivityResult, which only forwards the
            // result to a Facebook manager when one exists.
            String workorderUrl = DataStore.getInstance().getUrlData().getSupport()+"&token="+userToken;
            L.e("EightdRoughtMenuActivity", "onClick:workorderUrl   "+DataStore.getInstance().getUrlData().getSupport());
            Intent intent = new Intent(this, ServiceWorkorderActivity.class);
            intent.putExtra("url",workorderUrl);
            startActivityForResult(intent,1009);

        } else if (v.getId() == ResourceIds.getViewId(context, "ll_switch_account")) {
            // Switching account works even without URL data: it notifies the registered listener,
            // if any, and then closes the menu.
            if(DataStore.getInstance().getmFloatAccountChangeListner()!=null){
                DataStore.getInstance().getmFloatAccountChangeListner().onsuccess();
            }
            finish();
        } else if (v.getId()  == ResourceIds.getViewId(context, "tv_privace_protocol")) {
            // The language goes into the query, for example a privacy URL followed by
            // "?language=zh_TW", so the page follows the language chosen in loadBindStatus.
            new WebViewActivity.WebViewIntentBuilder()
                    .setContext(context)
                    .setUrl((DataStore.getInstance().getUrlData().getPrivacy()+"?language="+language))
                    .start();
        } else if (v.getId() == ResourceIds.getViewId(context, "iv_close")
                || v.getId() == ResourceIds.getViewId(context, "iv_close_rl")) {
            finish();
        } else if (v.getId() == ResourceIds.getViewId(context, "tv_mail_bind")) {
            // Each bind branch returns early when its flag is true; the flags come only from the
            // bind-status reply.
            if(emailBound){
                return;
            }
            // Opens the email code screen with the login channel and name, then closes the menu.
            Intent intent = new Intent(context, EightdRoughtSendEmailCodeActivity.class);
            intent.putExtra("login_channel",loginChannel);
            // Uses the name read in bindListeners; it stays null when no user info was stored.
            intent.putExtra("name",userName);
            startActivity(intent);
            finish();
        } else if (v.getId() == ResourceIds.getViewId(context, "tv_google_bind")) {
            if(googleBound){
                return;
            }
            // The Google client is rebuilt on every tap, and the sign-in result comes back under
            // request code 9001.
            initGoogleClient(context);
            startGoogleSignIn();
        } else if (v.getId() == ResourceIds.getViewId(context, "tv_facebook_bind")) {
            if(facebookBound){
                return;
            }
            initFacebookLogin();
        } else if (v.getId() == ResourceIds.getViewId(context, "tv_platform_bind")) {
            if(platformBound){
                return;
            }
            // Opens the platform bind screen; unlike the mail, website and phone branches, this
            // branch leaves the menu open.
            EightdRoughtSDKBindPlatformActivity.start(((Activity) context));
        }else if(v.getId() == ResourceIds.getViewId(context, "website_rl")){
            // An empty website URL makes the tap do nothing; otherwise the site opens in its own
            // screen and the menu closes.
            if(TextUtils.isEmpty(DataStore.getInstance().getUrlData().getWebsite())){
                return;
            }
            Intent intent = new Intent(context, EightdRoughtWebSiteActivity.class);
            intent.putExtra("url",DataStore.getInstance().getUrlData().getWebsite());
            startActivity(intent);
            finish();
        }else if(v.getId() == ResourceIds.getViewId(context, "tv_phone_bind")){
            if(phoneBound){
                return;
            }
            // Opens the phone bind screen and closes the menu.
            BindPhoneActivity.start((Activity) context);
            finish();
        }
    }

    /**
     * Must run before startGoogleSignIn, which reads googleSignInClient; requesting an ID token
     * with the stored client id is what puts the id_token into the bind request.
     */
    public void initGoogleClient(Context context) {
        // Configure sign-in to request the user's ID token and email address.
        // Basic profile is included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken((DataStore.getInstance().getGoogleClientId()))
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * Request code 9001 has to match the check in onActivityResult, or the Google result is never
     * handled.
     */
    private void startGoogleSignIn() {

        //异步 -> 弹出登录对话框
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 9001);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to the Facebook manager once one exists, whatever its request
        // code, and only then is 9001 checked for Google.
        if(null!=callbackManager){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 9001) {
            handleGoogleSignInResult(data);
        }
    }

    private void handleGoogleSignInResult(Intent data) {
        // getResult throws ApiException when sign-in fails or is cancelled, which leads to the
        // catch block below.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            //login success
            GoogleSignInAccount account = task.getResult(ApiException.class);
            String idToken = account.getIdToken();
            Map<String, String> params = new HashMap<>();
            // Sends the current token together with the Google ID token; channel_id "1" matches
            // the Google code in the login channel table used in bindListeners.
            params.put("token",userToken);
            params.put("id_token",idToken);
            params.put("name",userName);
            params.put("channel_id","1");
            params.put("login_channel",loginChannel);
            //绑定三方账号
            EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_BINDTHIRDUSER, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {

                @Override
                public void onFailureData(int code, String msg) {
                    L.e("请求结果", msg);
                    ToastUtil.showToast(context);
                }

                @Override
                public void onResponseData(String data) {
                    L.e("请求 返回  onGoogleLoginResult   -- >"+data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        // Code 1 saves the returned token over the stored one, so later
                        // bind-status requests use it, then toasts and closes. Code 6 toasts and
                        // closes. Any other code toasts and keeps the menu open. A parse failure
                        // only prints the stack trace and keeps the menu open.
                        if (code == 1) {
                            JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                            String token = jsonObjectData.optString("token");
                            SharedPreferenceUtil.savePreference(context, "token", token);
                            ToastUtil.showToast(context,msg);
                        } else if(code==6){
                            ToastUtil.showToast(context,msg);
                        }else {
                            ToastUtil.showToast(context, msg);
                            return;
                        }
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (ApiException e) {
            // Shows the Google service message, then asks LoadingDialogManager to dismiss all
            // loading dialogs with the argument 3.
            Toast.makeText(context, R.string.google_service_null, Toast.LENGTH_SHORT).show();
            LoadingDialogManager.dismissAllAfter(3);

        }
    }
}
