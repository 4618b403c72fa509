/*
 * Holds the signed-in account, user and role in one shared instance, and moves account records
 * between that memory state, a local database and the server. Database work is wrapped in
 * ObservableHelper observables that run on the io scheduler and deliver to consumers on the
 * Android main thread, so results arrive in callbacks, not return values. initLastLoginAccount
 * fills the in-memory account from the database's last login and otherwise falls back to a Base64
 * JSON account list fetched from the server. Password changes rewrite the stored record and then
 * resend the stored accounts to the server, and a protocol-confirmation flag lives in shared
 * preferences.
 */
package com.velvonex.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.database.api.CustomizeConsumer;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.database.util.ObservableHelper;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AccountManager {

    private User user;

    /**
     * Current account; initLastLoginAccount does nothing while this is non-null, and saveAccount
     * overwrites it on every call.
     */
    private Account mAccount;

    private RoleInfo roleInfo;

    /**
     * Created on the first call to newInstance; every later call returns this same object, so all
     * callers share the fields above.
     */
    private static AccountManager mInstance;

    /**
     * Key for the boolean stored in the "velvonex_file" preferences by confirmProtocol and read by
     * isUserConfirmProtocol.
     */
    private static final String PROTOCOL_CONFIRM = "protocol_confirm";

    protected AccountManager() {
    }

    public static AccountManager newInstance() {
        if (mInstance == null) {
            mInstance = new AccountManager();
        }
        return mInstance;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setAccount(Account mAccount) {
        this.mAccount = mAccount;
    }

    /**
     * Only logs when no user is set and still returns null, so callers must check the result.
     */
    public User getUser() {
        if (user == null) {
            Log.d("AccountManager getUser is null");
        }
        return user;
    }

    public Account getAccount() {
        if (mAccount == null) {
            Log.d("AccountManager getAccount is null");
        }
        return mAccount;
    }

    /**
     * 从本地数据库加载上次登录的账号，没有时再向服务器获取
     */
    public void initLastLoginAccount(final Context mContext) {

        // Returning early keeps an account that is already loaded, for example by a login, from
        // being replaced by the stored one.
        if (mAccount != null) {
            Log.d("initLastLoginAccount == initLastLoginAccount is not null");
            return;
        }

        // The database lookup needs an Activity to reach its Application; with any other Context
        // nothing is loaded and mAccount stays null.
        if (mContext instanceof Activity) {
            getLastLoginAccount((Activity) mContext, new CustomizeConsumer<Account>() {
                @Override
                public void accept(Account account) {
                    // Checked again because the lookup finishes asynchronously and mAccount may
                    // have been set while it ran.
                    if (mAccount != null) {
                        Log.d("getLastLoginAccount there is account already here");
                        return;
                    }
                    // A stored record without a user type is treated the same as no record and
                    // triggers the server request.
                    if (account == null || account.getUserType() == null) {
                        Log.d("initLastLoginAccount account is null");
                        VelvonexHttpHelper.getAccount(mContext, new ApiCallBack<String>() {
                            @Override
                            public void onFinished(int id, String result) {
                                try {
                                    // On a failed request or empty body an empty Account is set,
                                    // so mAccount is no longer null and later calls return early.
                                    if (id != 0 || TextUtils.isEmpty(result)){
                                        mAccount = new Account();
                                        return;
                                    }
                                    // The body is Base64 of a JSON array of accounts; a decoded
                                    // "null" or empty text leaves mAccount unchanged.
                                    byte[] data = Base64.decode(result.getBytes(), Base64.NO_WRAP);
                                    result = new String(data);
                                    if (!TextUtils.isEmpty(result) && !result.equals("null")) {
                                        Log.d("initLastLoginAccount:" + result );
                                        List<Account> list = new Gson().fromJson(result, new TypeToken<List<Account>>() {
                                        }.getType());
                                        if (list != null) {
                                            for (Account item : list) {
                                                AccountManager.newInstance().saveAccount(item, mContext);
                                            }
                                            mAccount = list.get(0);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any decode or parse failure also ends with an empty Account
                                    // rather than null.
                                    e.printStackTrace();
                                    mAccount = new Account();
                                }
                            }
                        });
                    } else {
                        Log.d("initLastLoginAccount account is ok");
                        mAccount = account;
                    }
                }
            });
        }else {
            Log.d("initLastLoginAccount fail , context not instanceof Activity");
        }
    }

    /**
     * The in-memory account changes at once, while the database write completes later on the io
     * thread.
     */
    public void saveAccount(Account account, Context mContext) {
        setAccount(account);
        saveAccountInDb(account, mContext);
    }

    /**
     * Clears only the in-memory account, user and the Facebook SDK's current token; records in the
     * local database stay.
     */
    public void clearAllUserInfo() {
        try {
            setAccount(null);
            setUser(null);
            AccessToken.setCurrentAccessToken(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads every stored account of user type "0" or "1" and posts them as one JSON array; a
     * failed post is not logged or retried.
     */
    public void sendAccount(final Context mContext) {
        newInstance().getAccountsInDbByUserType(new String[]{"0", "1"}, new CustomizeConsumer<List<Account>>() {
            @Override
            public void accept(List<Account> list) throws Exception {
                VelvonexHttpHelper.sendAccount(mContext, new Gson().toJson(list), new ApiCallBack<String>() {
                    @Override
                    public void onFinished(int id, String result) {
                        if (id == 0){
                            Log.d("sendAccount success");
                        }
                    }
                });
            }
        },mContext);
    }

    /**
     * 删除本地数据库中的账号
     *
     * @param find         本地数据库的账号
     */
    public void deleteAccountInDb(Account find, CustomizeConsumer<Boolean> consumer, Context mContext) {
        // The Context is cast to Activity, so any other Context throws ClassCastException; the
        // consumer gets the Boolean result on the main thread.
        Observable.create(ObservableHelper.getInstance(((Activity) mContext).getApplication()).deleteAccountObservable(find))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    public void updateAccountPwdInDb(String user_name, String pwd, CustomizeConsumer<Boolean> consumer, Context mContext) {
        Observable.create(ObservableHelper.getInstance(((Activity) mContext).getApplication()).updateAccountPwdInDb(user_name, pwd))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    public void updateAccountGenderInDb(String user_name, Integer gender, CustomizeConsumer<Boolean> consumer, Context mContext) {
        Observable.create(ObservableHelper.getInstance(((Activity) mContext).getApplication()).updateAccountGenderInDb(user_name, gender))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    /**
     * Same Activity cast as the other database helpers; the matching list is delivered to the
     * consumer on the main thread.
     */
    public void getAccountsInDbByUserType(String[] type, CustomizeConsumer<List<Account>> consumer, Context mContext) {
        Observable.create(ObservableHelper.getInstance(((Activity) mContext).getApplication()).getAccountObservableByUserType(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    public void getLastLoginAccount(Activity context, CustomizeConsumer<Account> consumer) {
        Observable.create(ObservableHelper.getInstance(context.getApplication()).getLastLoginAccount())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    /**
     * 找个线程保存数据库
     */
    public void saveAccountInDb(Account account, Context mContext) {
        // Runs detached from the caller; the Boolean result is only logged, so callers cannot tell
        // whether the write succeeded.
        Observable.create(ObservableHelper.getInstance(((Activity) mContext).getApplication()).saveAccountObservable(account))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomizeConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        Log.d("save account into db success == " + isSuccess);
                    }
                });
    }

    /**
     * 判断是否有用户登陆
     */
    public boolean judgeAccountAvailable(Context mContext) {
        // An account counts as available only when it is in memory and has a non-null user type;
        // the Context argument is not used.
        return AccountManager.newInstance().getAccount() != null && AccountManager.newInstance().getAccount().getUserType() != null;
    }

    /**
     * 返回帐号类型
     */
    public int getUserType() {
        // Returns -1 both when no account is loaded and when the account has no user type.
        Account account = getAccount();
        if (account == null || account.getUserType() == null) {
            return -1;
        }
        return account.getUserType();
    }

    public boolean isUserConfirmProtocol(Context context) {
        return SPUtil.getBooleanFromSharedPreferences(context, PROTOCOL_CONFIRM, "velvonex_file");
    }

    /**
     * Only ever writes true; nothing here clears the flag.
     */
    public void confirmProtocol(Context context) {
        SPUtil.saveToSharedPreferences(context, PROTOCOL_CONFIRM, true, "velvonex_file");
    }


    /**
     * Sends event 33, blanks the stored password and, if that update succeeds, resends the stored
     * accounts; then logs out through the SDK, ignoring its result, and fires the game's logout
     * callback right away without waiting for the database update or the logout call.
     */
    public void handleChangePassword(Model model, final Context mContext){
        EventObservable.getInstance().sendEventMessage(33,mContext);
        //更新本地数据库的账号和密码保持一致
        newInstance().updateAccountPwdInDb(model.getUser().getUser_name(), "", new CustomizeConsumer<Boolean>() {
            @Override
            public void accept(Boolean isUpdate) throws Exception {
                if (isUpdate) {
                    Log.d("handleChangePassword = account has update");
                    //服务器也跟着去变更账号
                    sendAccount(mContext);
                } else {
                    Log.d("handleChangePassword = account has not update");
                }
            }
        }, mContext);
        //直接帮游戏管它叫注销了
        VelvonexSDK.newInstance().logout(new ApiCallBack<LoginResult>() {
            @Override
            public void onFinished(int id, LoginResult result) {

            }
        });
        VelvonexSDK.newInstance().getIAccountActionCallback().onAccountLogout();
    }

    /**
     * Like handleChangePassword but stores the new password, sets the stored gender to 1, and does
     * not log out; the two database updates are separate subscriptions and may finish in either
     * order.
     */
    public void handleChangePassword2(Model model, final Context mContext){
        EventObservable.getInstance().sendEventMessage(33,mContext);
        //更新本地数据库的账号和密码保持一致
        newInstance().updateAccountPwdInDb(model.getUser().getUser_name(), model.getUser().getNew_password(), new CustomizeConsumer<Boolean>() {
            @Override
            public void accept(Boolean isUpdate) throws Exception {
                if (isUpdate) {
                    Log.d("handleChangePassword = account has update");
                    //服务器也跟着去变更账号
                    sendAccount(mContext);
                } else {
                    Log.d("handleChangePassword = account has not update");
                }
            }
        }, mContext);
        newInstance().updateAccountGenderInDb(model.getUser().getUser_name(), 1, new CustomizeConsumer<Boolean>() {
            @Override
            public void accept(Boolean isUpdate) throws Exception {
                if (isUpdate) {
                    Log.d("updateAccountGenderInDb = account has update");
                } else {
                    Log.d("updateAccountGenderInDb = account has not update");
                }
            }
        }, mContext);
    }

}
