/*
 * Shows an account-and-password login screen, fills it from a saved account list, and posts the
 * credentials to the SDK login endpoint. setLogin checks the fields, updates the remember-me
 * preferences and a comma-separated account history, then calls login. The response handler in
 * login saves the returned user data and token, notifies the app's login listener, opens follow-up
 * screens and finishes the activity. The saved account list under the "selectphone" key is used by
 * the field prefill, the drop-down popup, the popup's remove listener and the success path, which
 * moves the account just used to the front.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.AnalyticsUtils;
import com.common.lib.DataStore;
import com.common.lib.R;
import com.common.lib.eightdroughtentity.EightdRoughtSelectPhone;
import com.common.lib.eightdroughtentity.UserInfo;
import com.common.lib.eightdroughtlistener.RemoveUserinfoListner;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtpopupwindow.NameListPopup;
import com.common.lib.eightdroughtutils.BindMobileUtils;
import com.common.lib.eightdroughtutils.CommentConfigLoader;
import com.common.lib.eightdroughtutils.FastJson;
import com.common.lib.eightdroughtutils.FirebaseUtils;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.RefundCheckUtils;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtutils.WebUrlBuilder;
import com.common.lib.eightdroughtwidget.EightdRoughtCircleImageView;
import com.common.lib.eightdroughtwidget.LoadingDialogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class EightdRoughtSDKLoginActivity extends BaseActivity {

  /**
   * Its selected state records whether the password is shown as plain text; the fr_select click
   * handler flips it.
   */
  private ImageView iv_vpsd;
  private EditText et_user_psd;
  private TextView tv_login;
  private EditText et_user_name;
  private CheckBox cb_remember_psd;
  private String account;
  private String password;
  /**
   * Name and password of the first saved account, copied out by setRememberAccount before they are
   * written into the fields.
   */
  private String cacheaccount;
  private String cachepsw;
  /**
   * Helper for Google and Facebook login; created in initExtras and given activity results in
   * onActivityResult.
   */
  private CommonLoginApi mSDKLoginUtilHelper;
  private View ll_register;
  private TextView tv_forgot_psd;
  private View iv_login_name_list;
  private RelativeLayout iv_login_back;
  private View loginView;
  private TextView account_security;
  /**
   * Saved accounts read from the "selectphone" preference; popup positions index into it and its
   * first entry is what setRememberAccount fills in. Stays null until initData or onNewIntent
   * loads it.
   */
  private List<EightdRoughtSelectPhone> savedPhones=null;

  /**
   * Lets the account-list button act as a toggle; the dismiss listener, item clicks and removals
   * set it back to false.
   */
  private Boolean popupShowing=false;

  private NameListPopup<EightdRoughtSelectPhone> accountPopup;

  /**
   * Called by the popup when a saved account is deleted. It removes the entry at position and
   * writes the shorter list back. It then re-reads the list so the fields show the new first
   * account, or are cleared if none remain. A null or empty list is ignored.
   */
  private RemoveUserinfoListner removeuserinfo= new RemoveUserinfoListner() {
    @Override
    public void removeuserinfosuccess(int position, List<EightdRoughtSelectPhone> selectPhoneBeans) {
      if (selectPhoneBeans!=null&& selectPhoneBeans.size()>0){
        selectPhoneBeans.remove(position);
        SharedPreferenceUtil.putSelectBean(activity,selectPhoneBeans,"selectphone");
        popupShowing=false;
        List<EightdRoughtSelectPhone> remainingAccounts = SharedPreferenceUtil.getSelectBean(EightdRoughtSDKLoginActivity.this, "selectphone");
        if (remainingAccounts!=null&&remainingAccounts.size()>0){
          EightdRoughtSelectPhone eightdRoughtSelectPhone = remainingAccounts.get(0);
          et_user_name.setText(eightdRoughtSelectPhone.getName());
          et_user_psd.setText(eightdRoughtSelectPhone.getPassword());
        }else {
          et_user_name.setText(null);
          et_user_psd.setText(null);
        }
      }
    }
  };

  /**
   * Clears the flag whenever the popup is dismissed, so the next tap on the list button opens it
   * instead of trying to close it.
   */
  private PopupWindow.OnDismissListener dismissListener=new PopupWindow.OnDismissListener() {
    @Override
    public void onDismiss() {
      popupShowing=false;
    }
  };




  /**
   * Closes the popup and copies the chosen account's saved name and password into the fields;
   * position indexes savedPhones, so it relies on the popup showing that same list.
   */
  private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      accountPopup.dismiss();
      popupShowing=false;
      EightdRoughtSelectPhone eightdRoughtSelectPhone = savedPhones.get(position);
      String name = eightdRoughtSelectPhone.getName();
      String password = eightdRoughtSelectPhone.getPassword();
      et_user_name.setText(name);
      et_user_psd.setText(password);
    }
  };


  /**
   * Stores the launching activity in DataStore, which the register button later uses as the launch
   * context. It then starts this screen with request code 1002. A null activity does nothing.
   */
  public static void start(Activity activity) {
    if (activity != null) {
      Intent intent = new Intent(activity, EightdRoughtSDKLoginActivity.class);
      DataStore.getInstance().setContext(activity);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivityForResult(intent,1002);
    }
  }

  /**
   * Sends account, password, the given channel and a fixed channel_id of "3", on top of the common
   * parameters. The loading dialog shown here stays up until one of the callbacks dismisses it.
   */
  private void login(String channel) {
    LoadingDialogManager.show(this);
    HashMap<String, String> params = WebUrlBuilder.buildCommonParams();
    params.put("name", account);
    params.put("password", password);
    params.put("channel", channel);
    params.put("channel_id", "3");
    EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_LOGIN, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
      @Override
      public void onFailureData(int code, String msg) {
        // On a request failure the dialog closes after a delay, a network-error toast is shown and
        // the app listener gets the failure code and message.
        LoadingDialogManager.dismissAllAfter(3);
        L.e("请求结果", msg);
        ToastUtil.showNetworkError(EightdRoughtSDKLoginActivity.this);
        if (DataStore.getInstance().getAppLoginListener() != null) {
          DataStore.getInstance().getAppLoginListener().onLoginFailed(code, msg);
        }
      }

      @Override
      public void onResponseData(String data) {
        try {
          L.e("请求结果", data);
          UserInfo mUserInfo = FastJson.pareseObject(data, UserInfo.class);
          // Success needs a parsed object with code 1 and non-null data; any other reply closes
          // the dialog and toasts the server message, if one was parsed.
          if (mUserInfo != null && mUserInfo.getCode() == 1 && mUserInfo.getData() != null) {

            // Remember-me path: builds an entry from the returned user id and the typed name and
            // password.
            if (cb_remember_psd.isChecked()){
              EightdRoughtSelectPhone eightdRoughtSelectPhone = new EightdRoughtSelectPhone();
              eightdRoughtSelectPhone.setUserid(mUserInfo.getData().getId());
              eightdRoughtSelectPhone.setName(account);
              eightdRoughtSelectPhone.setPassword(password);

              String id = mUserInfo.getData().getId();
              List<EightdRoughtSelectPhone> savedPhones=new ArrayList<>();
              //save the phone
              List<EightdRoughtSelectPhone> selectBean = SharedPreferenceUtil.getSelectBean(activity, "selectphone");
              // Removes entries with the same user id and puts the new one first, so the newest
              // login is prefilled next time. For example, a stored [B, A] becomes [A, B] after
              // logging in as A.
              if (selectBean!=null&&selectBean.size()>0){
                for (int i=0;i<selectBean.size();i++){
                  String userid = selectBean.get(i).getUserid();
                  if (id.equals(userid)){
                    selectBean.remove(i);
                  }
                }
                selectBean.add(0,eightdRoughtSelectPhone);
                SharedPreferenceUtil.putSelectBean(activity, selectBean,"selectphone");
              }else {
                savedPhones.add(eightdRoughtSelectPhone);
                SharedPreferenceUtil.putSelectBean(activity, savedPhones, "selectphone");
              }


              SharedPreferenceUtil.savePreference(EightdRoughtSDKLoginActivity.this, "account", account);
              SharedPreferenceUtil.savePreference(EightdRoughtSDKLoginActivity.this, "psd", password);
              // Stores the login type as "3" for this form, alongside the remembered account and
              // password.
              SharedPreferenceUtil.savePreference(EightdRoughtSDKLoginActivity.this, "login_type", String.valueOf(3));
            }

            AnalyticsUtils.getInstance().loginDay(activity, mUserInfo.getData().getLogin_days());
            FirebaseUtils.uploadFirebaseToken(activity, mUserInfo.getData().getToken());
            if (mUserInfo != null && mUserInfo.getData() != null) {
              DataStore.getInstance().setLogin(true).setUserInfo(mUserInfo.getData());
              // The raw response text is kept under key_login_res; the token is saved only when
              // present, and the expiry is always written.
              SharedPreferenceUtil.savePreference(EightdRoughtSDKLoginActivity.this, "key_login_res", data);
              if (mUserInfo.getData().getToken() != null) {
                SharedPreferenceUtil.savePreference
                        (EightdRoughtSDKLoginActivity.this, "token", mUserInfo.getData().getToken());
              }
              SharedPreferenceUtil.savePreference
                      (EightdRoughtSDKLoginActivity.this, "token_expire", mUserInfo.getData().getToken_expire());

            }
            // The remaining steps run only after the dialog's dismiss animation, in this order:
            // success callback, notice, guide, forced password change, mobile binding, comment
            // config, refund check, then finish.
            LoadingDialogManager.dismissAllAnimated(2, new LoadingDialogManager.DismissCallback() {
              @Override
              public void dismiss() {
                if (DataStore.getInstance().getAppLoginListener() != null) {
                  // Passes the raw response, 1, and the ball switch from the URL data, or 0 when
                  // no URL data is loaded.
                  DataStore.getInstance().getAppLoginListener().onLoginSuccess(data, 1, (DataStore.getInstance().getUrlData() == null ? 0 : DataStore.getInstance().getUrlData().getBall_switch()));
                }
                if (DataStore.getInstance().getUrlData() != null && !TextUtils.isEmpty(DataStore.getInstance().getUrlData().getSdk_notice())) {
                  EightdRoughtAnnouncementActivity.start(activity);
                }
                if (1 == DataStore.getInstance().getUserInfo().getUpdate_app_show()) {
                  EightdRoughtGuideActivity.start(activity);
                }
                //判断是否弹窗
                if (DataStore.getInstance().getUserInfo().getAuth_update_password() == 1 && DataStore.getInstance().getUserInfo().getAuth_update_password_force() == 1) {
                  Intent intent = new Intent(activity, SettingPasswordActivity.class);
                  intent.putExtra("name", mUserInfo.getData().getName());
                  intent.putExtra("password", password);
                  startActivity(intent);
                }

                BindMobileUtils.checkBindMobilePopup(mUserInfo.getData().getToken(), activity);

                CommentConfigLoader.fetchCommentConfig(activity, mUserInfo.getData().getToken());

                RefundCheckUtils.checkRefundPopup(activity, mUserInfo.getData().getToken(), mUserInfo.getData().getId());

                EightdRoughtSDKLoginActivity.this.finish();
              }
            });
          } else {
            LoadingDialogManager.dismissAll();
            if (mUserInfo != null) {
              ToastUtil.showMessage(EightdRoughtSDKLoginActivity.this.activity, mUserInfo.getMsg());
            }
          }
        } catch (Exception e) {
          // Parse or handler exceptions only close the dialog and print the trace; the app
          // listener is not told.
          LoadingDialogManager.dismissAll();
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Trims both fields, then checks them in order: account empty, password empty, account shorter
   * than 6, password shorter than 6. Each failure toasts and stops, so "abc12" (5 chars) never
   * reaches the request.
   */
  private void setLogin() {
    account = et_user_name.getText().toString().trim();
    password = et_user_psd.getText().toString().trim();
    if (TextUtils.isEmpty(account)) {
      Toast.makeText(EightdRoughtSDKLoginActivity.this, R.string.login_account_null, Toast.LENGTH_SHORT).show();
      return;
    }
    if (TextUtils.isEmpty(password)) {
      Toast.makeText(EightdRoughtSDKLoginActivity.this, R.string.login_psd_null, Toast.LENGTH_SHORT).show();
      return;
    }

    if (account.length() < 6) {
      Toast.makeText(EightdRoughtSDKLoginActivity.this, R.string.login_account_less6, Toast.LENGTH_SHORT).show();
      return;
    }
    if (password.length() < 6) {
      Toast.makeText(EightdRoughtSDKLoginActivity.this, R.string.login_psd_less6, Toast.LENGTH_SHORT).show();
      return;
    }
    // The remember-me choice is written before the request is sent, so it holds whether or not the
    // login succeeds; unchecked blanks both values.
    if (cb_remember_psd.isChecked()) {
      SharedPreferenceUtil.savePreference(EightdRoughtSDKLoginActivity.this, "account", account);
      SharedPreferenceUtil.savePreference(EightdRoughtSDKLoginActivity.this, "psd", password);
    }else {
      SharedPreferenceUtil.savePreference(EightdRoughtSDKLoginActivity.this, "account", "");
      SharedPreferenceUtil.savePreference(EightdRoughtSDKLoginActivity.this, "psd", "");
    }
    // 保存账号到历史列表
    String accountListStr = (String) SharedPreferenceUtil.getPreference(this, "account_history_list", "");
    if (TextUtils.isEmpty(accountListStr)){
      accountListStr = account;
      SharedPreferenceUtil.savePreference(this, "account_history_list", accountListStr);
    }else {
      if (!Arrays.asList(accountListStr.split(",")).contains(account)) {
        String saveStr = account + "," + accountListStr;
        SharedPreferenceUtil.savePreference(this, "account_history_list", saveStr);
      }
    }
    // This form always logs in with the "krw" channel.
    login("krw");
  }

  /**
   * Fills the fields from the first saved account; a blank saved name clears both fields. A null
   * or empty list leaves the fields as they are. The log line masks the password.
   */
  private void setRememberAccount() {
    if (savedPhones!=null&&savedPhones.size()>0){
      EightdRoughtSelectPhone eightdRoughtSelectPhone = savedPhones.get(0);
      cacheaccount = eightdRoughtSelectPhone.getName();
      cachepsw = eightdRoughtSelectPhone.getPassword();
      L.e("PurewhiteSDKLoginActivity", "setRememberAccount:  cacheaccount--- >  " + cacheaccount + "cachepsw  -- > " + (TextUtils.isEmpty(cachepsw) ? "" : "***"));

      if (!TextUtils.isEmpty(cacheaccount)) {
        et_user_name.setText(cacheaccount);
        et_user_psd.setText(cachepsw);
      } else {
        et_user_name.setText(null);
        et_user_psd.setText(null);
      }
    }

  }

  @Override
  protected void initViews() {
    // Views are looked up by resource name rather than by generated ids.
    iv_vpsd = (ImageView) findViewByResName("iv_vpsd");
    et_user_psd = (EditText) findViewByResName("et_user_psd");
    tv_login = (TextView) findViewByResName("tv_login");
    et_user_name = (EditText) findViewByResName("et_user_name");
    cb_remember_psd = (CheckBox) findViewByResName("cb_remember_psd");
    ll_register = findViewByResName("ll_register");
    ImageView iv_google_login = (ImageView) findViewByResName("iv_google_login");
    ImageView iv_face_login = (ImageView) findViewByResName("iv_facebook_login");
    tv_forgot_psd = (TextView) findViewByResName("tv_forgot_psd");
    EightdRoughtCircleImageView iv_account = (EightdRoughtCircleImageView) findViewByResName("iv_account");
    iv_login_name_list = findViewByResName("iv_login_name_list");
    findViewByResName("iv_login_back");
    loginView = findViewByResName("login_view");
    iv_login_back = (RelativeLayout) findViewByResName("iv_login_back_rl");
    account_security = (TextView) findViewByResName("account_security");
    // Tapping fr_select flips between plain and masked password text.
    findViewByResName("fr_select").setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        iv_vpsd.setSelected(!iv_vpsd.isSelected());
        if (iv_vpsd.isSelected()) {
          et_user_psd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
          et_user_psd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
      }
    });
    setTitleOrLogo(true,"");
  }
  @Override
  protected void initData() {
      // The popup is built from the list loaded here, with the item-click and remove listeners
      // above.
      savedPhones = SharedPreferenceUtil.getSelectBean(activity, "selectphone");
      accountPopup = new NameListPopup<>(this, savedPhones,itemClickListener,removeuserinfo);
      accountPopup.setOnDismissListener(dismissListener);
      }
  @Override
  protected void setContentLayout() {
    setLayoutByName("activity_sdk_login");
  }

  @Override
  protected void initExtras() {
    //设置记住的账号密码
    setRememberAccount();
    mSDKLoginUtilHelper = new CommonLoginApi(this);
  }

  @Override
  protected void bindListeners() {
    tv_login.setOnClickListener(this);
    ll_register.setOnClickListener(this);
    tv_forgot_psd.setOnClickListener(this);
    account_security.setOnClickListener(this);
    // The back area replaces this screen with the other-login screen and turns off the transition
    // animation.
    iv_login_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EightdRoughtSDKLoginActivity.this.finish();
        overridePendingTransition(0,0);
        EightdRoughtSDKOtherLoginActivity.start(EightdRoughtSDKLoginActivity.this);
      }
    });
    iv_login_name_list.setOnClickListener(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwards results so the helper can finish a Facebook login.
    mSDKLoginUtilHelper.onFacebookResult(requestCode,resultCode,data);
  }

  @Override
  public void onBackPressed() {
  }

  @Override
  public void onClick(View v) {
    // Each branch resolves its id by name and is tested independently rather than as an
    // else-chain.
    if (v.getId() == ResourceIds.getViewId(EightdRoughtSDKLoginActivity.this, "tv_login")) {
      // Blocks a second login while DataStore already reports a logged-in user.
      if (DataStore.getInstance().isLogin()) {
        Toast.makeText(EightdRoughtSDKLoginActivity.this, R.string.account_has_logined, Toast.LENGTH_SHORT).show();
        return;
      }
      setLogin();
    }

    if (v.getId()==ResourceIds.getViewId(EightdRoughtSDKLoginActivity.this,"ll_register")){
      // Register is launched from the context stored by start, and then this screen closes.
      EightdRoughtSDKRegisterActivity.launch((Activity) DataStore.getInstance().getContext());
      overridePendingTransition(0,0);
      finish();
    }

    if (v.getId()==ResourceIds.getViewId(EightdRoughtSDKLoginActivity.this,"iv_login_name_list")){
      // Toggles the account drop-down, anchored under login_view.
      if (popupShowing){
        popupShowing=false;
        if (accountPopup != null) {
          accountPopup.dismiss();
        }
      }else {
        popupShowing=true;
        if (accountPopup != null) {
          accountPopup.showAsDropDown(loginView);
        }
      }
    }

    if (v.getId() == ResourceIds.getViewId(EightdRoughtSDKLoginActivity.this, "iv_google_login")) {
      if (DataStore.getInstance().isLogin()) {
        Toast.makeText(EightdRoughtSDKLoginActivity.this, R.string.account_has_logined, Toast.LENGTH_SHORT).show();
        return;
      }

      // The loading dialog is shown before the Google flow starts; nothing in this method
      // dismisses it.
      LoadingDialogManager.show(this);
      mSDKLoginUtilHelper.initGoogleLogin(this);
      mSDKLoginUtilHelper.googleLogin(this);
    }

    if (v.getId() == ResourceIds.getViewId(EightdRoughtSDKLoginActivity.this, "tv_forgot_psd")) {

      // Without URL data the device counts as not active and forgot-password is refused with a
      // toast.
      if (DataStore.getInstance().getUrlData() == null) {
        Toast.makeText(EightdRoughtSDKLoginActivity.this,R.string.device_not_active,Toast.LENGTH_SHORT).show();
      } else {
        // Opens the change-password screen with type "1" and request code 1009, then closes this
        // screen.
        Intent intent = new Intent(this, EightdRoughtChangePasswordActivity.class);
        intent.putExtra("type","1");
        startActivityForResult(intent,1009);
        finish();
      }
    }
    if(v.getId()==ResourceIds.getViewId(this, "account_security")) {
      // Account security opens with type "2" and the same request code, and this screen stays
      // open.
      Intent intent = new Intent(this, EightdRoughtAccountsecurityActivity.class);
      intent.putExtra("type","2");
      startActivityForResult(intent,1009);
  }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 测试历史账号列表 - 输出到控制台
    String accountListStr = (String) SharedPreferenceUtil.getPreference(this, "account_history_list", "");
    L.e("accountHistory", "----->" + accountListStr);
    String[] accountList = accountListStr.split(",");
  }

  @Override
    protected void onDestroy() {
      super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // Reloads saved accounts from preferences and fills the fields from the first one.
    savedPhones = SharedPreferenceUtil.getSelectBean(activity, "selectphone");
    setRememberAccount();
  }
  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    L.e("PurewhiteSDKLoginActivity","onRestart: 重新打开activity   ");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, so when saved accounts exist, text typed before leaving is replaced by
    // the first saved account.
    setRememberAccount();
    L.e("PurewhiteSDKLoginActivity","onResume: 重新打开activity   ");
  }

  @Override
  protected void onStart() {
    super.onStart();
    L.e("PurewhiteSDKLoginActivity","onStart: 重新打开activity   ");

  }

  @Override
  protected void onStop() {
    super.onStop();
  }

}
