/*
 * Shows a password panel in the user center that either sets a first password or changes an
 * existing one. checkSetPsw chooses the mode from the stored account's gender and user type
 * values. The constructor inflates the layout, binds the views, adapts texts and margins, and
 * wires clicks. On confirm, input is checked locally, and a Model filled from AccountManager data
 * is sent through VelvonexHttpHelper. Status 8 swaps to a result panel showing the name and new
 * password, which can be saved to the gallery as an image; status 9 shows the server message in an
 * inline toast view.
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
import com.velvonex.sdk.ui.account.UserCenterActivity;
import com.velvonex.sdk.utils.BitmapUtils;
import com.velvonex.sdk.utils.DensityUtil;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.Validator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Acts as its own click listener: onClick dispatches on view id, so a new clickable child needs
 * both a branch there and registration in initListener.
 */
public class AccountModifyPasswordView extends RelativeLayout implements View.OnClickListener {

    private ImageView mBack;
    private ImageView mClose;
    private PasswordEditTextNew mOldPassword;
    private PasswordEditTextNew mNewPassword;
    private Button mConfirm;
    private Context mContext;
    private TextView mToast;
    private ImageView oldPasswordEye;
    private ImageView newPasswordEye;
    /**
     * Both eye toggle states start false, so the first tap on an eye sets its flag to true, shows
     * the orange icon and passes true to transformStatus; the next tap reverses all three.
     */
    private boolean oldPasswordEyeClick;
    private boolean newPasswordEyeClick;
    /**
     * Region rendered into a bitmap by screenShots; its two text children receive the account and
     * password lines written by changePsw.
     */
    private View screenShotView;
    private TextView userPsw;
    private TextView userName;
    private Button saveView;
    /**
     * changePswLayout holds the input form and pswView the result panel; changePsw and back swap
     * their visibility so only one is shown at a time.
     */
    private RelativeLayout changePswLayout;
    private RelativeLayout pswView;
    private TextView screenShotAccount;
    private TextView screenShotPwd;
    private TextView pswTip;
    private TextView text;
    private TextView title;

    /**
     * The context must be a UserCenterActivity, because the close and back paths cast mContext to
     * it. initVariable must run before initView and initListener, since both dereference the
     * fields it fills.
     */
    public AccountModifyPasswordView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.velvonex_account_modify_password, this);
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

    /**
     * In set mode, shows the tip text and swaps the title and both hints to the set-password
     * strings. Otherwise it pushes the form down with a 26 dp top margin, the same margin
     * changePsw applies after a success.
     */
    private void initView() {
        String value = getResources().getString(R.string.velvonex_setting_psw_tip);
        text.setText(value);
        if (checkSetPsw()) {
            text.setVisibility(VISIBLE);
            title.setText(R.string.velvonex_setting_password);
            mOldPassword.setHint(R.string.velvonex_sets_password);
            mNewPassword.setHint(R.string.velvonex_news_password);
        } else {
            LayoutParams param = (LayoutParams) changePswLayout.getLayoutParams();
            param.topMargin = DensityUtil.dip2px(mContext, 26);
            changePswLayout.setLayoutParams(param);
        }
    }

    /**
     * Reads the account from AccountManager on every call, so the mode follows whatever account is
     * held at click time. Returns true only for gender 0 with user type 1, 2, 3, 4, 6 or 7; gender
     * 0 with type 5, or any other gender, gives modify mode.
     */
    private boolean checkSetPsw() {
        Account account = AccountManager.newInstance().getAccount();
        int userType = account.getUserType();
        int gender = account.getGender();
        if (gender == 0 && (userType == 1 || userType == 2 || userType == 3 || userType == 4 || userType == 6 || userType == 7)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * The two screen-shot text views are looked up inside screenShotView rather than the whole
     * layout, so they must be its descendants.
     */
    private void initVariable() {
        mToast = (TextView) findViewById(R.id.toast);
        newPasswordEye = (ImageView) findViewById(R.id.new_password_eye);
        oldPasswordEye = (ImageView) findViewById(R.id.old_password_eye);
        mBack = (ImageView) findViewById(R.id.back);
        mClose = (ImageView) findViewById(R.id.close);
        mOldPassword = (PasswordEditTextNew) findViewById(R.id.old_password);
        mNewPassword = (PasswordEditTextNew) findViewById(R.id.new_password);
        mConfirm = (Button) findViewById(R.id.confirm);
        screenShotView = findViewById(R.id.screen_shots_areas);
        screenShotAccount = (TextView) screenShotView.findViewById(R.id.screen_shots_account_text);
        screenShotPwd = (TextView) screenShotView.findViewById(R.id.screen_shots_account_pw);
        changePswLayout = (RelativeLayout) findViewById(R.id.change_psw_layout);
        pswView = (RelativeLayout) findViewById(R.id.psw_view);
        userPsw = (TextView) findViewById(R.id.user_psw);
        userName = (TextView) findViewById(R.id.user_name);
        saveView = (Button) findViewById(R.id.save_view);
        pswTip = (TextView) findViewById(R.id.psw_tip);
        text = (TextView) findViewById(R.id.text);
        title = (TextView) findViewById(R.id.head_title);
    }


    /**
     * Shows the message in the inline toast view and posts a hide runnable on this view, which
     * runs on the UI thread after 1500 ms.
     */
    private void ToastContent(final int TextId) {
        mToast.setText(TextId);
        mToast.setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mToast.setVisibility(GONE);
            }
        }, 1500);
    }

    /**
     * Same as the resource overload but takes raw text; used for the message body of a status 9
     * response.
     */
    private void ToastContent(String error) {
        mToast.setText(error);
        mToast.setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mToast.setVisibility(GONE);
            }
        }, 1500);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.close) {
            ((UserCenterActivity) mContext).finish();

        } else if (i == R.id.back) {
            back();
        } else if (i == R.id.confirm) {
            // The mode is decided again at click time rather than cached from construction.
            if (checkSetPsw()) {
                setPassword();
            } else {
                modifyPassword();
            }

        } else if (i == R.id.old_password_eye) {
            // Flip first, then use the new value for both the icon and transformStatus so they
            // stay in step.
            oldPasswordEyeClick = !oldPasswordEyeClick;
            oldPasswordEye.setBackground(oldPasswordEyeClick ? getResources().getDrawable(R.drawable.enable_password_orange) : getResources().getDrawable(R.drawable.disable_password));
            mOldPassword.transformStatus(oldPasswordEyeClick);

        } else if (i == R.id.new_password_eye) {
            newPasswordEyeClick = !newPasswordEyeClick;
            newPasswordEye.setBackground(newPasswordEyeClick ? getResources().getDrawable(R.drawable.enable_password_orange) : getResources().getDrawable(R.drawable.disable_password));
            mNewPassword.transformStatus(newPasswordEyeClick);

        } else if (i == R.id.save_view) {
            screenShots();
        }
    }

    /**
     * Public so code outside this view can call it. It restores the form and sets the title by
     * gender: 1 gives the modify title, any other value the set title. It then tells the user
     * center manager to return to its main view and calls notifyPersonBindEmail.
     */
    public void back() {
        changePswLayout.setVisibility(VISIBLE);
        pswView.setVisibility(GONE);
        if (1 == AccountManager.newInstance().getAccount().getGender()) {
            title.setText(R.string.velvonex_modify_password);
        } else {
            title.setText(R.string.velvonex_setting_password);
        }
        ((UserCenterActivity) mContext).getmPersonalCenterManager().returnMainView(this);
        ((UserCenterActivity) mContext).getmPersonalCenterManager().notifyPersonBindEmail();
    }

    private void screenShots() {
        // The background is set before capture so the bitmap has the account activity colour
        // behind the text rather than whatever shows through.
        screenShotView.setBackgroundResource(R.color.velvonex_account_activity_bg);
        // The bitmap is taken on the calling UI thread; only the gallery save runs on an io
        // thread, and its result is observed back on the main thread.
        final Bitmap bitmap = BitmapUtils.getBitmap(screenShotView);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                // Any exception from saving becomes false, so the stream emits exactly one value
                // either way and never signals an error to the consumer.
                try {
                    boolean isSuccess = BitmapUtils.saveImageToGallery(getContext(), bitmap);
                    e.onNext(isSuccess);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("screen shot fail" + ex.getMessage());
                    e.onNext(false);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomizeConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) {
                        Log.d(isSuccess ? "截图成功" : "截图失败");
                        // The toast is shown only when saving succeeded; a failure is only logged.
                        if (isSuccess) {
                            ToastContent(R.string.velvonex_screenshot);
                        }
                    }
                });
    }

    /**
     * Runs after a successful request. The tip depends on whether the account's extra field is
     * empty. The margin, hints and title switch to the modify layout and strings, then the form is
     * hidden, the result panel shown, and the name and password copied into both the visible and
     * screen-shot texts.
     */
    private void changePsw(final String newPassword) {
        String boundEmail = AccountManager.newInstance().getAccount().getExtra();
        if (TextUtils.isEmpty(boundEmail)) {
            pswTip.setText(R.string.velvonex_change_psw_success_no_bind_email);
        } else {
            pswTip.setText(R.string.velvonex_change_psw_success);
        }
        LayoutParams param = (LayoutParams) changePswLayout.getLayoutParams();
        param.topMargin = DensityUtil.dip2px(mContext, 26);
        changePswLayout.setLayoutParams(param);
        mOldPassword.setHint(R.string.velvonex_set_password);
        mNewPassword.setHint(R.string.velvonex_new_password);
        text.setVisibility(GONE);
        title.setText(R.string.velvonex_modify_password);
        changePswLayout.setVisibility(GONE);
        pswView.setVisibility(VISIBLE);
        userName.setText(AccountManager.newInstance().getUser().getName());
        userPsw.setText(newPassword);
        // For user name abc and password p1, the lines read the account label, a colon and abc,
        // then the password label, a colon and p1, with no space after either colon.
        String accountText = getResources().getString(R.string.velvonex_account_common) + ":" + AccountManager.newInstance().getUser().getName();
        String pwdText = getResources().getString(R.string.velvonex_password_common) + ":" + newPassword;
        screenShotAccount.setText(accountText);
        screenShotPwd.setText(pwdText);
        // Clearing both fields means a return to the form through back shows empty inputs.
        mOldPassword.setText("");
        mNewPassword.setText("");
    }

    /**
     * In set mode the old field holds the new password and the new field its confirmation.
     * validate2 checks both and requires them to match. Any failed check returns before a request
     * is built.
     */
    private void setPassword() {
        final String oldPassword = mOldPassword.getText().toString();
        final String newPassword = mNewPassword.getText().toString();
        if (!StringUtil.checkInput(mContext, oldPassword)) {
            return;
        }
        if (!StringUtil.checkInput(mContext, newPassword)) {
            return;
        }
        if (!validate2(oldPassword, newPassword)) {
            return;
        }
        String account = AccountManager.newInstance().getAccount().getUserName();

        final Model model = new Model(mContext);

        // The account user name fills user name, email and nick name alike. An address accepted by
        // validateEmail gives user_from email and type 0; anything else gives tourist and type 1.
        model.getUser().setUser_name(account);
        model.getUser().setEmail(account);
        model.getUser().setNick_name(account);
        if (Validator.validateEmail(account)) {
            model.getUser().setUser_from("email");
            model.getUser().setUser_type(0);
        } else {
            model.getUser().setUser_from("tourist");
            model.getUser().setUser_type(1);
        }

        // The session id goes out as the access token with api action create. Only a new password
        // is set in this mode, with no old password field.
        model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());
        model.getVerify().setApi_action("create");

        // Only the generatePassword form enters the model; the raw text stays in the final local
        // so changePsw can display it.
        model.getUser().setNew_password(StringUtil.generatePassword(newPassword));
        VelvonexHttpHelper.setPassword(mContext, model, new ApiCallBack<LoginResult>() {
            @Override
            public void onFinished(int status, LoginResult body) {
                // Status 8 runs changePsw, then overwrites its modify title and tip with the
                // set-password versions, then passes the model to AccountManager. Status 9 shows
                // the body's message. Any other status changes nothing.
                switch (status) {
                    case 8:
                        changePsw(newPassword);
                        title.setText(R.string.velvonex_setting_password);
                        if (TextUtils.isEmpty(AccountManager.newInstance().getAccount().getExtra())) {
                            pswTip.setText(R.string.velvonex_set_psw_success_no_bind_email);
                        } else {
                            pswTip.setText(R.string.velvonex_set_psw_success);
                        }
                        // 处理保存修改后的数据
                        AccountManager.newInstance().handleChangePassword2(model, mContext);
                        break;
                    case 9:
                        ToastContent(body.getMessage());
                        break;

                }

            }
        });
    }

    /**
     * In modify mode the two fields are the current and new password, checked by validate, which
     * does not compare them.
     */
    private void modifyPassword() {
        final String oldPassword = mOldPassword.getText().toString();
        final String newPassword = mNewPassword.getText().toString();
        if (!StringUtil.checkInput(mContext, oldPassword)) {
            return;
        }
        if (!StringUtil.checkInput(mContext, newPassword)) {
            return;
        }
        if (!validate(oldPassword, newPassword)) {
            return;
        }
        Account accountInstance = AccountManager.newInstance().getAccount();
        String account = accountInstance.getUserName();

        final Model model = new Model(mContext);

        // Unlike setPassword, the user name comes from the logged-in user's name, while email and
        // nick name use the account user name.
        model.getUser().setUser_name(AccountManager.newInstance().getUser().getName());
        model.getUser().setEmail(account);
        model.getUser().setNick_name(account);

        // User types 3, 2, 4, 6 and 7 each send tourist with the account's openid and the same
        // type number. Other types fall back to the email test: type 0 with a valid address sends
        // email and type 0, and type 5 with a plain name sends tourist and type 1.
        if (3 == accountInstance.getUserType()) {
            model.getUser().setUser_from("tourist");
            model.getUser().setOpenid(accountInstance.getOpenId());
            model.getUser().setUser_type(3);
        } else if (2 == accountInstance.getUserType()) {
            model.getUser().setUser_from("tourist");
            model.getUser().setOpenid(accountInstance.getOpenId());
            model.getUser().setUser_type(2);
        } else if (4 == accountInstance.getUserType()) {
            model.getUser().setUser_from("tourist");
            model.getUser().setOpenid(accountInstance.getOpenId());
            model.getUser().setUser_type(4);
        } else if (6 == accountInstance.getUserType()) {
            model.getUser().setUser_from("tourist");
            model.getUser().setOpenid(accountInstance.getOpenId());
            model.getUser().setUser_type(6);
        } else if (7 == accountInstance.getUserType()) {
            model.getUser().setUser_from("tourist");
            model.getUser().setOpenid(accountInstance.getOpenId());
            model.getUser().setUser_type(7);
        } else if (Validator.validateEmail(account)) {
            model.getUser().setUser_from("email");
            model.getUser().setUser_type(0);
        } else {
            model.getUser().setUser_from("tourist");
            model.getUser().setUser_type(1);
        }

        // Old and new passwords both go through generatePassword, so the server receives them in
        // the same derived form.
        model.getUser().setPassword(StringUtil.generatePassword(oldPassword));
        model.getUser().setNew_password(StringUtil.generatePassword(newPassword));
        VelvonexHttpHelper.changePasswordV2(mContext, model, new ApiCallBack<LoginResult>() {
            @Override
            public void onFinished(int status, LoginResult body) {
                // Status 8 shows the result panel and then stores the change through
                // AccountManager; status 9 shows the server message; any other status leaves the
                // form untouched.
                switch (status) {
                    case 8:
                        changePsw(newPassword);
                        // 处理保存修改后的数据
                        AccountManager.newInstance().handleChangePassword2(model, mContext);
                        break;
                    case 9:
                        ToastContent(body.getMessage());
                        break;

                }

            }
        });
    }


    /**
     * 验证输入内容合法性
     */
    private boolean validate(String oldPassword, String newPassword) {
        // Checks run in the order old empty, old rule, new empty, new rule, and stop at the first
        // failure so only one toast appears. Identical old and new values pass.
        if (oldPassword.isEmpty()) {
            ToastContent(R.string.velvonex_old_password_null_limit);
            return false;
        }

        if (!Validator.validatePassword(oldPassword)) {
            ToastContent(R.string.velvonex_password_length_limit);
            return false;
        }
        if (newPassword.isEmpty()) {
            ToastContent(R.string.velvonex_new_password_null_limit);
            return false;
        }

        if (!Validator.validatePassword(newPassword)) {
            ToastContent(R.string.velvonex_password_length_limit);
            return false;
        }
        return true;
    }

    /**
     * 验证输入内容合法性
     */
    private boolean validate2(String password, String confirmPassword) {
        // Same field checks as validate, with equality last, so a mismatch is reported only when
        // both values pass validatePassword. For example, abc123 and abc124 reach the mismatch
        // toast only if both satisfy the rule.
        if (password.isEmpty()) {
            ToastContent(R.string.velvonex_new_password_null_limit);
            return false;
        }

        if (!Validator.validatePassword(password)) {
            ToastContent(R.string.velvonex_password_length_limit);
            return false;
        }
        if (confirmPassword.isEmpty()) {
            ToastContent(R.string.velvonex_new_password_null_limit);
            return false;
        }
        if (!Validator.validatePassword(confirmPassword)) {
            ToastContent(R.string.velvonex_password_length_limit);
            return false;
        }
        if (!confirmPassword.equals(password)) {
            ToastContent(R.string.velvonex_password_no_same);
            return false;
        }
        return true;
    }
}
