/*
 * Runs a portrait screen that either sets a first password or changes an existing one, then swaps
 * the form for a result panel showing the account name and new password, which can be saved to the
 * gallery as an image. The constructor inflates the layout, binds the views and makes this view
 * the click listener, and onClick sends each button to its handler. checkSetPsw picks the mode
 * from the account's gender and user type, both when the view is built and again on every confirm.
 * Both submit paths validate the input, fill a Model, pass the passwords through
 * StringUtil.generatePassword and call VelvonexHttpHelper. Result code 8 runs changePsw plus
 * AccountManager.handleChangePassword2, and code 9 shows the server's message.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.sdk.database.api.CustomizeConsumer;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.account.UserCenterPortraitActivity;
import com.velvonex.sdk.utils.BitmapUtils;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.Validator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 修改密码页面布局(竖版）
 */
public class AccountModifyPasswordPortraitView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;

    // 用户
    private TextView mUser;

    // 返回按钮
    private ImageView mBack;

    //关闭按钮
    private ImageView mClose;
    // 确认按钮
    private Button mConfirm;

    // 原密码
    private PasswordEditTextNew mOldPassword;
    // 密码明文可见与否
    private ImageView oldPasswordEye;
    /**
     * Tracks whether the old-password field shows plain text; it starts false and flips on each
     * tap of its eye icon.
     */
    private boolean oldPasswordEyeClick = false;

    // 新密码
    private PasswordEditTextNew mNewPassword;
    // 密码明文可见与否
    private ImageView newPasswordEye;
    private boolean newPasswordEyeClick = false;

    // 提示
    private TextView mToast;

    /**
     * Shown only in set-password mode and hidden again by changePsw after a successful submit.
     */
    private TextView text; //修改为“设置新密码”的提示

    /**
     * The region captured by screenShots; changePsw fills its two labels with the account and
     * password text.
     */
    private View screenShotView;  //截图的区域
    private Button saveView;  //保存截图的按钮
    private TextView screenShotAccount;
    private TextView screenShotPwd;
    private TextView pswTip;//修改密码成功或者密码已设置的文案提示
    private TextView title;

    /**
     * changePswLayout (the input form) and pswView (the result panel) are shown one at a time:
     * changePsw shows the result and back restores the form.
     */
    private RelativeLayout changePswLayout;//修改密码的布局
    private RelativeLayout pswView;//密码提示的布局
    private TextView userPsw; //密码明文显示
    private TextView userName;//用户名显示

    /**
     * 用户中心修改密码界面
     *
     * @param context 上下文
     */
    public AccountModifyPasswordPortraitView(Context context) {
        // The layout must be inflated before initVariable, because findViewById only finds
        // children that already exist; initView and initListener in turn rely on the fields
        // initVariable sets.
        super(context);
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.velvonex_account_modify_port_password, this);
        initVariable();
        initView();
        initListener();
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        oldPasswordEye.setOnClickListener(this);
        newPasswordEye.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    private void initView() {
        // velvonex_account is a format string that takes the user name as its single argument.
        String accountStr = mContext.getResources().getString(R.string.velvonex_account);
        // The resource string is a format pattern whose single placeholder receives the current
        // user's name.
        mUser.setText(String.format(accountStr, AccountManager.newInstance().getUser().getName()));
        text.setText(getResources().getString(R.string.velvonex_setting_psw_tip));

        // In set-password mode the two inputs mean "password" and "confirm password", so the
        // title, hints and the extra tip are switched to match.
        if (checkSetPsw()) {
            text.setVisibility(VISIBLE);
            title.setText(R.string.velvonex_setting_password);
            mOldPassword.setHint(R.string.velvonex_sets_password);
            mNewPassword.setHint(R.string.velvonex_news_password);
        }
    }

    /**
     * 游客 游客登入设置密码并且未注册
     *
     * @return 是否需要设置密码
     */
    private boolean checkSetPsw() {
        Account account = AccountManager.newInstance().getAccount();
        int userType = account.getUserType();
        // True only when gender is 0 and the user type is one of 1, 2, 3, 4, 6 or 7; for example
        // gender 0 with type 5, or gender 1 with type 1, gives false and selects the
        // change-password flow.
        if (account.getGender() == 0 && (userType == 1 || userType == 2 || userType == 3 || userType == 4 || userType == 6 || userType == 7)) {
            return true;
        }
        return false;
    }

    private void initVariable() {
        mUser = findViewById(R.id.user);
        mToast = findViewById(R.id.toast);
        newPasswordEye = findViewById(R.id.new_password_eye);
        oldPasswordEye = findViewById(R.id.old_password_eye);
        mBack = findViewById(R.id.back);
        mClose =findViewById(R.id.close);
        mOldPassword = findViewById(R.id.old_password);
        mNewPassword = findViewById(R.id.new_password);
        mConfirm = findViewById(R.id.confirm);
        screenShotView = findViewById(R.id.screen_shots_areas);
        screenShotAccount = screenShotView.findViewById(R.id.screen_shots_account_text);
        screenShotPwd = screenShotView.findViewById(R.id.screen_shots_account_pw);
        changePswLayout = findViewById(R.id.change_psw_layout);
        pswView = findViewById(R.id.psw_view);
        userPsw = findViewById(R.id.user_psw);
        userName = findViewById(R.id.user_name);
        saveView = findViewById(R.id.save_view);
        pswTip = findViewById(R.id.psw_tip);
        text = findViewById(R.id.text);
        title = findViewById(R.id.head_title);
    }

    /**
     * 显示提示信息
     *
     * @param messageId 提示文案资源
     */
    private void ToastContent(int messageId) {
        // Shows the message, then hides it 1500 ms later; each call schedules its own hide.
        mToast.setText(messageId);
        mToast.setVisibility(View.VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mToast.setVisibility(View.GONE);
            }
        }, 1500);
    }

    /**
     * 显示提示信息
     */
    private void ToastContent(String message) {
        mToast.setText(message);
        mToast.setVisibility(View.VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mToast.setVisibility(View.GONE);
            }
        }, 1500);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Closing casts mContext to UserCenterPortraitActivity, so this view must be created with
        // that activity as its context.
        if (id == R.id.close) {
            //关闭
            ((UserCenterPortraitActivity) mContext).finish();
        } else if (id == R.id.back) {
            //返回
            back();
        } else if (id == R.id.confirm) {
            // The mode is checked again at click time rather than cached, so it follows the
            // current account state.
            if (checkSetPsw()) { //游客或设置密码或者注册
                setPassword();
            }else {
                //更改密码
                modifyPassword();
            }
        } else if (id == R.id.old_password_eye) {
            // When true, the orange "enabled" icon is shown and transformStatus(true) is applied
            // to the field; the next tap reverses both.
            oldPasswordEyeClick = !oldPasswordEyeClick;
            oldPasswordEye.setBackground(oldPasswordEyeClick ? getResources().getDrawable(R.drawable.enable_password_orange) : getResources().getDrawable(R.drawable.disable_password));
            mOldPassword.transformStatus(oldPasswordEyeClick);
        } else if (id == R.id.new_password_eye) {
            newPasswordEyeClick = !newPasswordEyeClick;
            newPasswordEye.setBackground(newPasswordEyeClick ? getResources().getDrawable(R.drawable.enable_password_orange) : getResources().getDrawable(R.drawable.disable_password));
            mNewPassword.transformStatus(newPasswordEyeClick);
        } else if (id == R.id.save_view) {
            screenShots();
        }
    }

    /**
     * 返回
     */
    public void back() {
        // Restores the input form and picks the title from gender: 1 gives the "modify" title and
        // any other value the "setting" title. The activity then returns to its main view and
        // refreshes the bound-email state.
        changePswLayout.setVisibility(VISIBLE);
        pswView.setVisibility(GONE);
        int gender = AccountManager.newInstance().getAccount().getGender();
        if (1 == gender) {
            title.setText(R.string.velvonex_modify_password);
        } else {
            title.setText(R.string.velvonex_setting_password);
        }
        UserCenterPortraitActivity activity = (UserCenterPortraitActivity) mContext;
        activity.getmPersonalCenterManager().returnMainView(this);
        activity.getmPersonalCenterManager().notifyPersonBindEmail();
    }

    /**
     * 截图方法
     */

    private void screenShots() {
        // The background is set before capture so the bitmap gets the screen's background colour
        // behind the text.
        screenShotView.setBackgroundResource(R.color.velvonex_account_activity_bg);
        // The bitmap is taken on the calling thread; only saving to the gallery runs on the io
        // scheduler, and the result comes back on the main thread.
        final Bitmap bitmap = BitmapUtils.getBitmap(screenShotView);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> observableEmitter) {
                try {
                    observableEmitter.onNext(BitmapUtils.saveImageToGallery(getContext(), bitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("screen shot fail" + e.getMessage());
                    // A failed save emits false instead of an error, so the consumer still runs
                    // and shows the same toast; only the log line tells success from failure.
                    observableEmitter.onNext(false);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomizeConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean screenShotSuc) {
                        Log.d(screenShotSuc ? "截图成功" : "截图失败");
                        ToastContent(R.string.velvonex_screenshot);
                    }
                });
    }

    /**
     * 修改密码界面更新
     * @param newPassword 新密码
     */
    private void changePsw(String newPassword) {
        // An empty extra value selects the success tip for accounts with no bound email.
        Account account = AccountManager.newInstance().getAccount();
        String extra = account.getExtra();
        if (TextUtils.isEmpty(extra)) {
            pswTip.setText(R.string.velvonex_change_psw_success_no_bind_email);
        } else {
            pswTip.setText(R.string.velvonex_change_psw_success);
        }
        // The hints are reset to the change-password wording, since after a success the account
        // will next use the modify flow.
        mOldPassword.setHint(R.string.velvonex_set_password);
        mNewPassword.setHint(R.string.velvonex_new_password);
        text.setVisibility(GONE);
        title.setText(R.string.velvonex_modify_password);
        changePswLayout.setVisibility(GONE);
        pswView.setVisibility(VISIBLE);
        userName.setText(AccountManager.newInstance().getUser().getName());
        userPsw.setText(newPassword);

        // The screenshot labels are built as "label:value", for example the account label, a
        // colon, then the user name.
        String userNameTip = getResources().getString(R.string.velvonex_account_common) + ":" + AccountManager.newInstance().getUser().getName();
        String userPswTip = getResources().getString(R.string.velvonex_password_common) + ":" + newPassword;
        screenShotAccount.setText(userNameTip);
        screenShotPwd.setText(userPswTip);

        // Both inputs are cleared so the typed passwords are not left in the form behind the
        // result panel.
        mOldPassword.setText("");
        mNewPassword.setText("");
    }

    /**
     * 游客 游客登入设置密码并且未注册，更改密码
     */
    private void setPassword() {
        // In set mode the first field holds the new password and the second its confirmation;
        // validate2 requires the two to be equal.
        final String password = mOldPassword.getText().toString();
        final String newPassword = mNewPassword.getText().toString();

        if (!StringUtil.checkInput(mContext, password)) {
            return;
        }
        if (!StringUtil.checkInput(mContext, newPassword)) {
            return;
        }
        if (!validate2(password, newPassword)) {
            return;
        }

        // The stored user name is sent as user_name, email and nick_name alike.
        final String name = AccountManager.newInstance().getAccount().getUserName();
        final Model model = new Model(mContext);
        model.getUser().setUser_name(name);
        model.getUser().setEmail(name);
        model.getUser().setNick_name(name);

        // A name that passes email validation is sent as source "email" with type 0; any other
        // name is sent as "tourist" with type 1.
        if (Validator.validateEmail(name)) {
            model.getUser().setUser_from("email");
            model.getUser().setUser_type(0);
        } else {
            model.getUser().setUser_from("tourist");
            model.getUser().setUser_type(1);
        }

        model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());
        // Only new_password is filled; no old password is sent, and the request uses the session
        // id as access token with the "create" action.
        model.getVerify().setApi_action("create");
        model.getUser().setNew_password(StringUtil.generatePassword(newPassword));

        VelvonexHttpHelper.setPassword(mContext, model, new ApiCallBack<LoginResult>() {
            @Override
            public void onFinished(int resultCode, LoginResult output) {
                switch (resultCode) {
                case 8:
                    //修改密码成功
                    changePsw(newPassword);
                    // changePsw sets the "modify" title and the change-success tip; these lines
                    // replace both with set-password wording.
                    title.setText(R.string.velvonex_setting_password);

                    final String email = AccountManager.newInstance().getAccount().getExtra();
                    if (TextUtils.isEmpty(email)) {
                        pswTip.setText(R.string.velvonex_set_psw_success_no_bind_email);
                    } else {
                        pswTip.setText(R.string.velvonex_set_psw_success);
                    }
                    AccountManager.newInstance().handleChangePassword2(model, mContext);
                    break;
                case 9:

                    // Code 9 shows the message returned by the server; any other code leaves the
                    // screen unchanged.
                    ToastContent(output.getMessage());
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * 修改密码
     */
    private void modifyPassword() {

        final String password = mOldPassword.getText().toString();
        final String newPassword = mNewPassword.getText().toString();

        if (!StringUtil.checkInput(mContext, password)) {
            return;
        }
        if (!StringUtil.checkInput(mContext, newPassword)) {
            return;
        }

        if (!validate(password, newPassword)) {
            return;
        }

        final Account account = AccountManager.newInstance().getAccount();
        final String name = account.getUserName();
        final Model model = new Model(mContext);
        // user_name comes from the logged-in user's display name, while email and nick_name use
        // the stored account user name.
        model.getUser().setUser_name(AccountManager.newInstance().getUser().getName());
        model.getUser().setEmail(name);
        model.getUser().setNick_name(name);

        // Types 2, 3, 4, 6 and 7 are sent as "tourist" with the account's openid and their own
        // type. The email check comes before types 6 and 7, so a type-6 account whose name
        // validates as an email is sent as "email" with type 0. Anything left over is sent as
        // tourist type 1.
        if (3 == account.getUserType()) {
            model.getUser().setUser_from("tourist");
            model.getUser().setOpenid(account.getOpenId());
            model.getUser().setUser_type(3);

        } else if (2 == account.getUserType()) {
            model.getUser().setUser_from("tourist");
            model.getUser().setOpenid(account.getOpenId());
            model.getUser().setUser_type(2);

        } else if (4 == account.getUserType()) {
            model.getUser().setUser_from("tourist");
            model.getUser().setOpenid(account.getOpenId());
            model.getUser().setUser_type(4);

        } else if (Validator.validateEmail(name)) {
            model.getUser().setUser_from("email");
            model.getUser().setUser_type(0);

        } else if (account.getUserType() == 6) {
            model.getUser().setUser_from("tourist");
            model.getUser().setOpenid(account.getOpenId());
            model.getUser().setUser_type(6);

        } else if (account.getUserType() == 7) {
            model.getUser().setUser_from("tourist");
            model.getUser().setOpenid(account.getOpenId());
            model.getUser().setUser_type(7);

        } else {
            model.getUser().setUser_from("tourist");
            model.getUser().setUser_type(1);
        }

        // Both the old and the new password pass through generatePassword before sending, unlike
        // setPassword, which sends only the new one.
        model.getUser().setPassword(StringUtil.generatePassword(password));
        model.getUser().setNew_password(StringUtil.generatePassword(newPassword));

        VelvonexHttpHelper.changePasswordV2(mContext, model, new ApiCallBack<LoginResult>() {
            @Override
            public void onFinished(int resultCode, LoginResult output) {
                switch (resultCode) {
                case 8:
                    //修改密码成功
                    changePsw(newPassword);
                    // The same Model that was sent is handed to AccountManager, so it gets the
                    // user fields and generated passwords just submitted.
                    AccountManager.newInstance().handleChangePassword2(model, mContext);
                    break;
                case 9:
                    ToastContent(output.getMessage());
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * 旧密码和新密码校验
     *
     * @param password    旧密码
     * @param newPassword 新密码
     * @return 验证结果
     */
    private boolean validate(String password, String newPassword) {
        // Checks the old password first, then the new one; each check stops at the first failure
        // with its own message: empty gives a "null" message, and a failed
        // Validator.validatePassword gives the length message. The two passwords are not compared
        // here.
        if (password.isEmpty()) {
            ToastContent(R.string.velvonex_old_password_null_limit);
            return false;
        } else if (!Validator.validatePassword(password)) {
            ToastContent(R.string.velvonex_password_length_limit);
            return false;
        }
        if (newPassword.isEmpty()) {
            ToastContent(R.string.velvonex_new_password_null_limit);
            return false;
        } else if (!Validator.validatePassword(newPassword)) {
            ToastContent(R.string.velvonex_password_length_limit);
            return false;
        }
        return true;
    }


    /**
     * 游客 游客登入设置密码并且未注册
     * 新密码和确认密码校验
     *
     * @param password    新密码
     * @param newPassword 确认密码
     * @return 验证结果
     */
    private boolean validate2(String password, String newPassword) {
        // Both empty checks use the new-password message, since in set mode both fields hold the
        // new password.
        if (password.isEmpty()) {
            ToastContent(R.string.velvonex_new_password_null_limit);
            return false;
        } else if (!Validator.validatePassword(password)) {
            ToastContent(R.string.velvonex_password_length_limit);
            return false;
        }
        if (newPassword.isEmpty()) {
            ToastContent(R.string.velvonex_new_password_null_limit);
            return false;
        } else if (!Validator.validatePassword(newPassword)) {
            ToastContent(R.string.velvonex_password_length_limit);
            return false;
        }
        // Equality is checked only after both values pass the format checks, so a short mismatched
        // pair reports the length message first.
        if (!newPassword.equals(password)) {
            ToastContent(R.string.velvonex_password_no_same);
            return false;
        }
        return true;
    }
}
