/*
 * A login form for an Android activity, built as a RelativeLayout that inflates its own layout and
 * acts as both the click listener for its buttons and the row listener for a drop-down of saved
 * accounts. The two-argument constructor wires views, restores cached text, then fills the fields
 * from the first stored account. Pressing login builds a Model from the typed values and hands it
 * to AccountAction, whose result comes back through innerCallBack and is passed on to the caller's
 * callback. The drop-down state lives in the arrow image's tag, which the toggle, refresh and
 * delete paths all read and reset.
 */
package com.velvonex.sdk.ui.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.database.api.CustomizeConsumer;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.RecyclerViewItemUIClickListener;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.common.IAlertDialogInterface;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.account.AccountLoginAndRegistActivity;
import com.velvonex.sdk.ui.account.ContactUsActivity;
import com.velvonex.sdk.ui.account.PasswordTipActivity;
import com.velvonex.sdk.utils.AlertDialogUtil;
import com.velvonex.sdk.utils.CacheUtil;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.utils.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Clicks on the form's own controls arrive in onClick; clicks on drop-down rows arrive in
 * recyclerViewUIOnClick with the row's Account as the first extra argument.
 */
public class AccountLoginView extends RelativeLayout implements View.OnClickListener,
    RecyclerViewItemUIClickListener {
    private EmailEditText mAccount;
    private PasswordEditTextNew mPassword;
    private ImageView passwordEye;
    private Button mLogin;
    private TextView mForgetPassword, mContactUs;
    private RelativeLayout mGotoAccountRegister;
    /**
     * Caller's callback; receives successful login results and the register request, never the
     * failure code.
     */
    private ApiCallBack<LoginResult> mApiCallBack;
    private BaseActivity mBaseActivity;
    private OldAccountAdapter oldAccountAdapter;
    private ImageView mShowOldAccount;
    private MaxHeightRecyclerView mOldAccount_rv;
    /**
     * Replaced wholesale by each database query rather than mutated, and then pushed into the
     * adapter.
     */
    private List<Account> oldAccounts;
    /**
     * Toggled on every eye click; true selects the orange drawable and is passed to
     * transformStatus.
     */
    private boolean passwordEyeClick;

    /**
     * Name of the account most recently deleted; the next refresh refills the fields only if the
     * email box is empty or still holds this name, and then clears it.
     */
    private String mDeleteAccount = "";

    private Context mContext;

    /**
     * Only sets up the base view; the layout is inflated and mContext set only by the two-argument
     * constructor.
     */
    public AccountLoginView(Context context) {
        super(context);
    }

    /**
     * Order matters: the layout must be inflated before initVariable looks up views, and
     * initAccount runs last so stored accounts overwrite the cached text restored in initView.
     */
    public AccountLoginView(Context context, ApiCallBack<LoginResult> apiCallBack) {
        this(context);
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.velvonex_account_login, this);
        this.mApiCallBack = apiCallBack;
        initVariable();
        initView();
        initListener();
        initAccount();
    }

    private void initVariable() {
        // The cast means this view works only inside a BaseActivity; login and the dialogs rely on
        // it.
        mBaseActivity = (BaseActivity) getContext();
        mAccount = (EmailEditText) findViewById(R.id.edit_email);
        mPassword = (PasswordEditTextNew) findViewById(R.id.edit_password);
        passwordEye = (ImageView) findViewById(R.id.edit_password_eye);
        mLogin = (Button) findViewById(R.id.login);
        mForgetPassword = (TextView) findViewById(R.id.forget_password);
        mContactUs = (TextView) findViewById(R.id.contact_us);
        mGotoAccountRegister = (RelativeLayout) findViewById(R.id.goto_account_register);
        mOldAccount_rv = (MaxHeightRecyclerView) findViewById(R.id.recycler_view);
        mShowOldAccount = (ImageView) findViewById(R.id.old_account_img);
    }

    private void initListener() {
        passwordEye.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mForgetPassword.setOnClickListener(this);
        mContactUs.setOnClickListener(this);
        mGotoAccountRegister.setOnClickListener(this);
        mShowOldAccount.setOnClickListener(this);
        // The eye icon is shown or hidden by the password field itself, not by this class.
        mPassword.setOnEyeVisibleListener(new PasswordEditTextNew.OnEyeVisibleListener() {
            @Override
            public void OnEyeVisible(boolean isVisible) {
                passwordEye.setVisibility(isVisible ? VISIBLE : GONE);
            }
        });
    }

    private void initView() {
        // Restores whatever setCache saved before leaving for the forgot-password or contact
        // screens.
        mAccount.setText(CacheUtil.getInstance().getValue("email"));
        mPassword.setText(CacheUtil.getInstance().getValue("password"));
        mPassword.setStatus(false);
        HashMap<PasswordEditTextNew.StringType, Boolean> unReadableStrType = new HashMap<>();
        // Registers MD5 with false as the unreadable string types for the password field.
        unReadableStrType.put(PasswordEditTextNew.StringType.MD5, false);
        mPassword.setUnReadableStrType(unReadableStrType);
        // The tag holds the drop-down's open state; starting at false means the first arrow click
        // opens it.
        mShowOldAccount.setTag(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes the default elevation animation from the login button on API 21 and above.
            mLogin.setStateListAnimator(null);
        }
        oldAccounts = new ArrayList<>();
        mOldAccount_rv.setVisibility(GONE);
        mOldAccount_rv.setLayoutManager(new LinearLayoutManager(mBaseActivity, LinearLayoutManager.VERTICAL, false));
        oldAccountAdapter = new OldAccountAdapter(oldAccounts);
        mOldAccount_rv.setAdapter(oldAccountAdapter);
        mOldAccount_rv.addItemDecoration(new DividerItemDecoration(mContext,
            DividerItemDecoration.VERTICAL));

        oldAccountAdapter.setOnItemUIClickListener(this);
    }

    /**
     * Asks for stored accounts with user types 0 and 1, the same two values login assigns to email
     * and non-email users.
     */
    private void initAccount() {
        AccountManager.newInstance().getAccountsInDbByUserType(new String[] {"0", "1"},
                new CustomizeConsumer<List<Account>>() {
                    @Override
                    public void accept(List<Account> accounts) throws Exception {
                        // With no stored accounts the arrow is hidden but keeps its space, so
                        // nothing can open an empty list.
                        if (accounts == null || accounts.size() <= 0) {
                            mShowOldAccount.setVisibility(INVISIBLE);
                            return;
                        }
                        mShowOldAccount.setVisibility(VISIBLE);
                        oldAccounts = accounts;
                        mAccount.setText(oldAccounts.get(0).getUserName());
                        // The 40-character filter also applies to setText, so a stored password
                        // longer than 40 characters would be cut to 40.
                        setMaxLength(mPassword,40);
                        mPassword.setText(oldAccounts.get(0).getPassword());

                    }
                }, mBaseActivity);
    }


    /**
     * Saves the typed values first so initView can restore them when this view is built again.
     */
    private void toForgetPasswordActivity() {
        setCache();
        Bundle bundle = new Bundle();
        // Casts the context further to AccountLoginAndRegistActivity to forward its login origin
        // to the next screen.
        bundle.putSerializable("login_from", ((AccountLoginAndRegistActivity) getContext()).getLoginFrom());
        mBaseActivity.startActivityForResult(PasswordTipActivity.class, bundle);
    }

    private void setCache() {
        CacheUtil.getInstance().setValue("email", mAccount.getText().toString().trim());
        CacheUtil.getInstance().setValue("password", mPassword.getText().toString().trim());
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.forget_password) {
            EventObservable.getInstance().sendEventMessage(24, getContext());
            toForgetPasswordActivity();
        } else if (viewId == R.id.login) {
            // StringUtil.checkInput gates the login on the password text; verifyInput inside login
            // then checks both fields for emptiness.
            if (StringUtil.checkInput(mContext, mPassword.getText().toString())) {
                login();
            }
        } else if (viewId == R.id.contact_us) {
            EventObservable.getInstance().sendEventMessage(26, getContext());
            contactUs();
        } else if (viewId == R.id.goto_account_register) {
            // Registration is not handled here; the request is passed to the caller's callback
            // with a null result.
            mApiCallBack.onFinished(27, null);
        } else if (viewId == R.id.old_account_img) {
            handleOldAccountShowing();
        } else if (viewId == R.id.edit_password_eye) {
            // Flips the flag, then swaps the drawable and the password field's mode to match.
            passwordEyeClick = !passwordEyeClick;
            passwordEye.setBackground(passwordEyeClick ?
                    getResources().getDrawable(R.drawable.enable_password_orange) :
                    getResources().getDrawable(R.drawable.disable_password));
            mPassword.transformStatus(passwordEyeClick);
        }
    }

    /**
     * Example: a tag of false becomes true, the arrow turns from 0 to 180 degrees and the list is
     * queried and shown; a null tag always becomes false and closes the list.
     */
    private void handleOldAccountShowing() {
        if (mShowOldAccount == null) {
            return;
        }
        boolean isShowOldAccount = mShowOldAccount.getTag() != null && !((boolean) mShowOldAccount.getTag());
        mShowOldAccount.setTag(isShowOldAccount);
        revertView(mShowOldAccount,(Boolean) mShowOldAccount.getTag());
        showOldAccounts((Boolean) mShowOldAccount.getTag());
    }

    private void contactUs() {
        setCache();
        Bundle bundle = new Bundle();
        // Passes this activity's class name so the contact screen knows where it was opened from.
        bundle.putString("src_activity", getContext().getClass().getName());
        bundle.putSerializable("login_from", ((AccountLoginAndRegistActivity) getContext()).getLoginFrom());
        mBaseActivity.startActivityForResult(ContactUsActivity.class, bundle);
    }

    private void login() {
        if (!verifyInput()) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the email field's window token before the progress dialog
        // appears.
        imm.hideSoftInputFromWindow(mAccount.getWindowToken(), 0);
        ((BaseActivity) getContext()).showMyDialog(R.string.velvonex_login_process);
        Model model = new Model(getContext());
        // A valid email address is sent as an email user of type 0; any other text is sent as a
        // tourist of type 1.
        if (Validator.validateEmail(mAccount.getText().toString())) {
            model.getUser().setUser_from("email");
            model.getUser().setUser_type(0);
        } else {
            model.getUser().setUser_from("tourist");
            model.getUser().setUser_type(1);
        }
        model.getUser().setNick_name(mAccount.getText().toString().trim());
        model.getUser().setUser_name(mAccount.getText().toString().trim());
        model.getUser().setEmail(mAccount.getText().toString().trim());//tourist登录，这个值可能为错误的数据
        // The password is passed through StringUtil.generatePassword before being sent.
        model.getUser().setPassword(StringUtil.generatePassword(mPassword.getText().toString().trim()));

        // The outcome arrives in innerCallBack, not directly in mApiCallBack.
        AccountAction.getInstance().login(getContext(), model, 1, innerCallBack);
    }

    private boolean verifyInput() {
        if (mAccount.getText().toString().isEmpty()) {
            ToastUtil.showLongToast(getContext(), R.string.velvonex_email_null_limit);
            return false;
        }
        if (mPassword.getText().toString().isEmpty()) {
            ToastUtil.showLongToast(getContext(), R.string.velvonex_password_null_limit);
            return false;
        }
        return true;
    }

    /**
     * Opening always re-reads the database so rows removed or added elsewhere are reflected;
     * closing just hides the list.
     */
    private void showOldAccounts(boolean flag) {
        if (flag) {
            AccountManager.newInstance().getAccountsInDbByUserType(new String[] {"0", "1"},
                    new CustomizeConsumer<List<Account>>() {
                        @Override
                        public void accept(List<Account> accounts) throws Exception {
                            // A null result is treated as an empty list so the adapter and size
                            // check never see null.
                            List<Account> result = accounts == null ? new ArrayList<Account>() : accounts;
                            oldAccounts = result;
                            oldAccountAdapter.updateData(oldAccounts);
                            if (oldAccounts.size() > 0) {
                                // Example: after deleting the account shown in the email box, the
                                // text equals mDeleteAccount, so the first remaining account
                                // replaces it; a different typed name is left untouched.
                                if (TextUtils.isEmpty(mAccount.getText().toString().trim())
                                        || TextUtils.equals(mAccount.getText().toString().trim(), mDeleteAccount)) {
                                    mAccount.setText(oldAccounts.get(0).getUserName());
                                    mPassword.setText(oldAccounts.get(0).getPassword());
                                    mDeleteAccount = "";
                                }
                                mOldAccount_rv.setVisibility(VISIBLE);
                            } else {
                                // When the last account is gone the tag is reset to closed, the
                                // arrow is turned back, and both arrow and list are hidden.
                                mShowOldAccount.setTag(false);
                                revertView(mShowOldAccount,(Boolean) mShowOldAccount.getTag());
                                mShowOldAccount.setVisibility(INVISIBLE);
                                mOldAccount_rv.setVisibility(GONE);
                            }
                        }
                    }, mBaseActivity);
        } else {
            mOldAccount_rv.setVisibility(GONE);
        }
    }

    /**
     * Hides the progress dialog for every status before acting on it.
     */
    private ApiCallBack<LoginResult> innerCallBack = new ApiCallBack<LoginResult>() {
        @Override
        public void onFinished(int statusCode, final LoginResult loginResult) {
            ((BaseActivity) getContext()).hideMyDialog();
            switch (statusCode) {
                case 0:
                    // Status 0 is the only one forwarded to the caller.
                    mApiCallBack.onFinished(statusCode, loginResult);
                    break;
                case 1:
                    // Status 1 shows the server message as a toast, posted to the main thread;
                    // other statuses are ignored.
                    VelvonexSDK.newInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShortToast(getContext(), loginResult.getMessage());
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void recyclerViewUIOnClick(View view, Object... objects) {
        int viewId = view.getId();
        // The adapter must pass the row's Account as the first argument; it is read before the
        // view id is checked.
        final Account account = (Account) objects[0];
        if (viewId == R.id.account_text) {
            mAccount.setText(account.getUserName());
            // Applies the same 40-character limit as initAccount before filling the stored
            // password.
            setMaxLength(mPassword,40);
            mPassword.setText(account.getPassword());
            //关闭下滑列表，还原状态
            handleOldAccountShowing();
        } else if (viewId == R.id.delete_img) {
            // Button index 0 is the confirming choice; only it deletes the account, any other
            // index does nothing.
            AlertDialogUtil.showConfirmDialog(((Activity) getContext()), new IAlertDialogInterface() {
                @Override
                public void onButtonClick(int which) {
                    switch (which) {
                        case 0:
                            // A null account is replaced by an empty Account so deleteAccount can
                            // read its user name.
                            deleteAccount( account==null? new Account():account);
                            break;
                        default:
                            break;
                    }
                }
            }, null, mContext.getResources().getString(R.string.velvonex_delete_account_make_sure),
                    mContext.getResources().getString(R.string.velvonex_yes_text),
                    mContext.getResources().getString(R.string.velvonex_no_text),
                    mContext.getResources().getDrawable(R.drawable.velvonex_button_orange),
                    mContext.getResources().getDrawable(R.drawable.velvonex_button_white));
        }
    }

    private void setMaxLength(EditText editText,int maxLength){
        //设置最大长度
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    private void deleteAccount(final Account account) {
        Log.d("deleteAccount == " + account.getUserName());
        // Recorded before the delete so the refresh that follows can tell whether the email box
        // still shows the removed account.
        mDeleteAccount = account.getUserName();
        AccountManager.newInstance().deleteAccountInDb(account, new CustomizeConsumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean) {
                    Log.d("deleteAccount == success");
                    // Refreshing with true keeps the list open and repopulates it, or closes it if
                    // no accounts remain.
                    showOldAccounts(true);

                } else {
                    Log.d("deleteAccount == fail");
                }
            }
        }, mBaseActivity);
    }

    /**
     * 控件旋转180度
     */
    private void revertView(View view, boolean showList) {
        // Rotates around the view's centre; 180 degrees marks the list as open and 0 as closed,
        // over 100 ms.
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight() / 2);
        ObjectAnimator revert;
        if (showList) {
            revert = ObjectAnimator.ofFloat(view, "rotation", 0f, 180f);
        } else {
            revert = ObjectAnimator.ofFloat(view, "rotation", 180f, 0f);
        }
        revert.setDuration(100L);
        revert.start();
    }

}
