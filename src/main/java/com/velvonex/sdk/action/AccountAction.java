/*
 * Serves as the SDK's single entry point for account work. It keeps the game's Context once,
 * starts the account screens for a result under one shared request code, and hands login,
 * registration, binding and password calls to VelvonexHttpHelper. Platform sign-outs go through
 * LoginFactory. invokeLoginUI stores the caller's callback and lets RxUtil pick a screen; the host
 * must pass onActivityResult back here, where the status_code and user_info extras fire events and
 * reach that stored callback. onLoginRsp stores the user, can show the auto-login dialog, resets
 * preference flags, checks refund status and sends the account. setGameContext must be called
 * before any screen or dialog is shown, since those use mGameContext as an Activity.
 */
package com.velvonex.sdk.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.configuration.LoginClsConfiguration;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.IAccountAction;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.logic.LoginFactory;
import com.velvonex.sdk.ui.account.AccountAutoLoginActivity;
import com.velvonex.sdk.ui.account.AccountIndexActivity;
import com.velvonex.sdk.ui.account.IndexProtocolPortraitActivity;
import com.velvonex.sdk.ui.account.SwitchAccountActivity;
import com.velvonex.sdk.ui.widget.AutoLoginDialog;
import com.velvonex.sdk.ui.widget.UserScoreDialog;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.RxUtil;
import com.velvonex.sdk.utils.SPUtil;

import org.json.JSONObject;

public class AccountAction implements IAccountAction {

  /**
   * Every activity started here uses this code, and isHandleActivityResult compares against it so
   * the host can route the matching results back to this class.
   */
  private static final int ACCOUNT_REQUEST_CODE = 1000;
  /**
   * Created lazily on the first getInstance call and reused afterwards.
   */
  private static AccountAction instance;
  /**
   * Time of the last accepted invokeLoginUI call; it starts at 0, so the first call always passes
   * the one-second check.
   */
  private long clickLockTime = 0;
  /**
   * Set by invokeLoginUI, then called by handlerResult and reused when the auto-login screen is
   * cancelled.
   */
  ApiCallBack<LoginResult> mLoginCallBack;
  Context mGameContext;
  /**
   * Set in onActivityResult from the show_auto_login_dialog extra and read in onLoginRsp.
   */
  public boolean showAutoDialog;

  @Override
  public void setGameContext(Context context) {
    // Only the first context is kept, so the configuration init and log run once and later
    // contexts are ignored.
    if (mGameContext == null) {
      mGameContext = context;
      LoginClsConfiguration.getInstance().init(context);
      Log.d("international:5.0.4");
    }
  }

  public static IAccountAction getInstance() {
    if (instance == null) {
      instance = new AccountAction();
    }
    return instance;
  }

  @Override
  public Context getGameContext() {
    return mGameContext;
  }

  @Override
  public void useProtocol(Context context) {
  }

  @Override
  public void invokeLoginUI(Context context, ApiCallBack<LoginResult> callBack) {
    // Debounce: with accepted clicks at 5000 ms and a new one at 5600 ms, 600 < 1000, so the
    // second is dropped. The stamp moves only on accepted calls.
    if (System.currentTimeMillis() - clickLockTime < 1000) {
      Log.d("twice click last than 1 second");
      return;
    }
    clickLockTime = System.currentTimeMillis();
    // Stored before routing so that handlerResult can deliver the screen's result to it.
    mLoginCallBack = callBack;
    // RxUtil chooses one of three screens. Each is started with an empty bundle through
    // startActivity, so its result returns with ACCOUNT_REQUEST_CODE.
    RxUtil.getInstance()
        .judgeWhichAtyGoTo(context, new RxUtil.JudgeCallback() {
          @Override
          public void goToProtocol() {
            startActivity(new Bundle(), IndexProtocolPortraitActivity.class);
          }

          @Override
          public void goToAutoLogin() {
            startActivity(new Bundle(), AccountAutoLoginActivity.class);
          }

          @Override
          public void goToIndexLogin() {
            startActivity(new Bundle(), AccountIndexActivity.class);
          }
        });
  }

  @Override
  public void invokeJapanLoginUI(Context context, ApiCallBack<LoginResult> callBack) {
  }

  @Override
  public ILogin login(Context context, Model model, int loginType,
      ApiCallBack<LoginResult> callBack) {
    // The factory may return null for an unknown type; then no login runs and null goes back to
    // the caller.
    ILogin login = LoginFactory.getLoginInstance(loginType);
    if (login != null) {
      login.login(context, model, callBack);
    }
    return login;
  }

  @Override
  public void signOut(Context context, int loginType) {
    try {
      // If the factory returns null, the call below throws, and the catch swallows it, so unknown
      // types are ignored.
      ILogin lg = LoginFactory.getLoginInstance(loginType);
      lg.signOut(context);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void logout(Context context, ApiCallBack<LoginResult> callBack) {
    try {
      Account account = AccountManager.newInstance().getAccount();
      // With no account there is nothing to clear, yet the callback still gets status 20 with an
      // empty Account.
      if (account == null) {
        callBack.onFinished(20, new LoginResult(new Account(),""));
        return;
      }
      // Null, type 1 and any type other than 2, 3 or 5 skip the platform sign-out; local data is
      // cleared in every case.
      if (account.getUserType() != null && account.getUserType() != 1) {
        if (account.getUserType() == 3) {// google login
          signOut(context, 3);
        } else if (account.getUserType() == 2) { //facebook login
          signOut(context, 2);
        } else if (account.getUserType() == 5) { //twitter login
          signOut(context, 5);
        }
      }
    } catch (Exception e) {
      Log.e("logout", e.toString());
      e.printStackTrace();
    }

    // Runs even if a sign-out threw, because the catch above does not return.
    logout();
    callBack.onFinished(20, new LoginResult(new Account(),""));
  }

  protected void logout() {
    AccountManager.newInstance().clearAllUserInfo();
  }

  /**
   * 登录成功之后回调该方法
   */
  @Override
  public void onLoginRsp(User user) {
    // The user must be stored first, because showViciousRefundDialog reads its uid and session id
    // back from AccountManager; user itself must be non-null.
    AccountManager.newInstance().setUser(user);
    if (showAutoDialog) {
      showAutoLoginDialog();
    }
    // The red-point flag is stored per uid, so each user id gets its own key in "velvonex_file".
    SPUtil.saveToSharedPreferences(mGameContext, "red_point" + user.getUid(), false,
        "velvonex_file");
    // Clears the paying flag in the same preference file on every login.
    SPUtil.saveToSharedPreferences(mGameContext, "ispaying", false,
        "velvonex_file");
    EventObservable.getInstance().sendEventMessage(22, getGameContext());
    //判断是否恶意退款
    showViciousRefundDialog();

    // 接入firebase 操作发送
    sendFirebaseInfo();

    // Sending the account is the last step of the login response.
    AccountManager.newInstance().sendAccount(mGameContext);
  }

  @Override
  public void setRoleInfo(RoleInfo roleInfo) {
    AccountManager.newInstance().setRoleInfo(roleInfo);
  }

  @Override
  public void guestLogin(Context context, Model model, ApiCallBack<LoginResult> callBack) {
    VelvonexHttpHelper.guestLogin(context, model, callBack);
  }

  @Override
  public void otherPlatformLogin(Context context, Model model,
      ApiCallBack<LoginResult> callBack) {
    VelvonexHttpHelper.login(context, model, callBack);
  }

  @Override
  public void register(Context context, Model model, ApiCallBack<LoginResult> callBack) {
    VelvonexHttpHelper.regist(context, model, callBack);
  }

  @Override
  public void switchAccount(Context context) {
    // Clears only the in-memory account and user and the Facebook current token; unlike logout, it
    // does not call clearAllUserInfo.
    AccountManager.newInstance().setAccount(null);
    AccountManager.newInstance().setUser(null);
    AccessToken.setCurrentAccessToken(null);
  }

  @Override
  public void requestVerificationCode(Context context, Model model,
      ApiCallBack<LoginResult> callBack) {
    VelvonexHttpHelper.requestVerificationCode(context, model, callBack);
  }

  @Override
  public void changePassword(Context context, Model model, ApiCallBack<LoginResult> callBack) {
    VelvonexHttpHelper.changePassword(context, model, callBack);
  }

  @Override
  public void forgetPassword(Context context, Model model, ApiCallBack<LoginResult> callBack) {
    VelvonexHttpHelper.forgetPassword(context, model, callBack);
  }

  @Override
  public int getUserType(Context context) {
    return AccountManager.newInstance().getUserType();
  }

  @Override
  public void bindAccount(Context context, Model model, ApiCallBack<LoginResult> callBack) {
    VelvonexHttpHelper.bindAccount(context, model, callBack);
  }

  @Override
  public void bindEmail(Context context, Model model, ApiCallBack<LoginResult> callBack) {
    VelvonexHttpHelper.bindEmail(context, model, callBack);
  }

  @Override
  public void showUserScoreDialog(String user_score) {
    // Built on mGameContext rather than a passed context, so setGameContext must have run.
    UserScoreDialog dialog = new UserScoreDialog(mGameContext, user_score);
    dialog.show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d("AccountAction onActivityResult, requestCode = " + requestCode
        + ", resultCode = " + resultCode);
    // 重置显示自动登录标记位
    showAutoDialog = false;
    // An OK result with no data does nothing. The auto-login-cancel code reopens the login UI
    // instead.
    if (resultCode == Activity.RESULT_OK) {
      if (data != null) {
        handlerResult(data);
        if (data.getBooleanExtra("show_auto_login_dialog", false)) {
          showAutoDialog = true;
        }
      }
    } else if (resultCode == AccountAutoLoginActivity.AUTO_LOGIN_CANCELED) {
      // The reopen goes through invokeLoginUI's one-second debounce and reuses the earlier
      // callback.
      invokeLoginUI(getGameContext(), mLoginCallBack);
    }
  }

  private void showViciousRefundDialog() {
    // The request carries the user just stored by onLoginRsp.
    Model model = new Model(mGameContext);
    model.getUser()
        .setUser_id(AccountManager.newInstance().getUser().getUid());
    model.getUser()
        .setAccess_token(AccountManager.newInstance().getUser().getSessionId());

    VelvonexHttpHelper.isMaliciousRefunds(mGameContext, model, new ApiCallBack<JSONObject>() {
      @Override
      public void onFinished(int status, JSONObject info) {
        // Only status 0 shows the notice; any other status shows nothing.
        if (status == 0) {
          final Dialog dialog = new Dialog(mGameContext, R.style.velvonex_dialog_pay_quit_style);
          LayoutInflater inflater = LayoutInflater.from(mGameContext);
          View layout = inflater.inflate(R.layout.velvonex_vicious_refund, null);
          dialog.setContentView(layout);
          dialog.getWindow().setGravity(Gravity.CENTER);
          dialog.setCancelable(true);

          // The confirm button only dismisses; the dialog can also be cancelled with back.
          Button confirmButton = (Button) layout.findViewById(R.id.confirm);
          confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
          });
          dialog.show();
        }
      }
    });
  }

  /**
   * 显示自动登录对话框
   */
  protected void showAutoLoginDialog() {
    // Status 21 from the dialog opens SwitchAccountActivity marked from_auto_login; other statuses
    // do nothing.
    AutoLoginDialog dialog = new AutoLoginDialog(mGameContext, new ApiCallBack<LoginResult>() {
      @Override
      public void onFinished(int status, LoginResult info) {
        if (status == 21) {
          Bundle bundle = new Bundle();
          bundle.putBoolean("from_auto_login", true);
          startActivity(bundle, SwitchAccountActivity.class);
        }
      }
    });
    dialog.show();
  }

  /**
   * 显示界面
   *
   * @param data
   * @param classname 跳转的activity
   */
  void startActivity(Bundle data, Class classname) {
    // mGameContext is cast to Activity. A null or non-Activity context throws, the catch prints
    // it, and nothing is launched.
    try {
      Intent intent = new Intent();
      // The caller's bundle is nested under the action_params extra rather than merged into the
      // intent.
      intent.putExtra("action_params", data);
      intent.setClass(mGameContext, classname);
      ((Activity) mGameContext).startActivityForResult(intent, getActionRequestCode());
      ((Activity) mGameContext).overridePendingTransition(0, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void handlerResult(Intent data) {
    // A missing status defaults to 1, so it follows the case-1 path and still reaches the
    // callback.
    int statusCode = data.getIntExtra("status_code", 1);
    // May be null if the extra is absent; it is passed on unchanged to the callback.
    LoginResult loginResult =
        (LoginResult) data.getSerializableExtra("user_info");
    switch (statusCode) {
      case 0:
        // On status 0 the in-memory user is cleared before the success event is recorded.
        AccountManager.newInstance()
            .setUser(null);
        saveLoginSuccessEvent(data);
        break;
      case 1:
        EventObservable.getInstance().sendEventMessage(58, mGameContext);
        break;
      default:
        break;
    }
    // 登录成功,登录失败都发送该消息
    EventObservable.getInstance().sendEventMessage(42, mGameContext);
    // The callback receives the raw status code from the screen.
    if (mLoginCallBack != null) {
      mLoginCallBack.onFinished(statusCode, loginResult);
    }
  }

  /**
   * 保存登录成功事件
   */
  private void saveLoginSuccessEvent(Intent data) {
    // On status 0 the intent must carry both login_from and user_info, since both are dereferenced
    // here.
    LoginFrom loginFrom =
        (LoginFrom) data.getSerializableExtra("login_from");
    Account account = ((LoginResult) data.getSerializableExtra("user_info"))
        .getAccount();
    // Assigning to an int unboxes the user type, so the account must have one set.
    int userType = account.getUserType();
    EventObservable.getInstance().sendLoginSuccessEvent(mGameContext, userType, loginFrom.getType());
  }

  @Override
  public boolean isHandleActivityResult(int requestCode) {
    // Results with any other request code belong to other handlers.
    return requestCode == ACCOUNT_REQUEST_CODE;
  }

  @Override
  public int getActionRequestCode() {
    return ACCOUNT_REQUEST_CODE;
  }

  /**
   * firebase 行为操作
   */
  private void sendFirebaseInfo() {
    try {
      // Any exception, including a missing adapter, is logged so the rest of the login response
      // still runs.
      VelvonexSDK.newInstance().getVelvonexFcmAdapter().sendFirebase();
    } catch (Exception e) {
      e.printStackTrace();
      Log.d("sendFirebaseInfo:" + e.getMessage());
    }
  }

  public void invokeLoginAndRegisterUI() {
    Log.d("AccountAction invokeLoginAndRegisterUI");
    Bundle bundle = new Bundle();
    // The bundle names SwitchAccountActivity as its own source and sets the "8" flag, which that
    // screen reads.
    bundle.putString("src_activity", SwitchAccountActivity.class.getName());
    bundle.putBoolean("8", true);
    startActivity(bundle, SwitchAccountActivity.class);
  }
}
