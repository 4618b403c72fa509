/*
 * Builds RxJava ObservableOnSubscribe sources that read and change the Account table through the
 * DAO from DaoHelper, using the Application stored by the first getInstance call. Nothing touches
 * the database until a subscriber subscribes, so the work runs on whichever scheduler the caller
 * chooses. Each source catches its own exceptions and turns them into a fallback value: an empty
 * list, a new Account or false. No source calls onComplete, so subscribers should take the first
 * item rather than wait for completion. Reads order rows by CreateTime descending, and the save
 * and update sources rely on or refresh CreateTime so the touched account moves to the top.
 */
package com.velvonex.sdk.database.util;

import android.app.Application;

import com.velvonex.sdk.database.DaoHelper;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.database.entity.AccountDao;
import com.velvonex.sdk.utils.Log;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 数据库工具类
 */

public class ObservableHelper {

    private static ObservableHelper mObservableHelper;
    private static Application mApp;

    /**
     * Only the first call's Application is kept, and every DAO lookup in the sources below goes
     * through it.
     */
    public static ObservableHelper getInstance(Application mApp) {

        if (mObservableHelper == null) {
            synchronized (ObservableHelper.class) {
                if (mObservableHelper == null) {
                    mObservableHelper = new ObservableHelper();
                    ObservableHelper.mApp = mApp;
                }
            }
        }
        return mObservableHelper;
    }

    /**
     * 获取数据库中所有的account信息 . 顺序是最近登录的放在最上面 , 越久没登录的放在下方
     */
    public ObservableOnSubscribe<List<Account>> getAllAccountObservable() {
        return new ObservableOnSubscribe<List<Account>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Account>> e) {
                try {
                    List<Account> list = DaoHelper.getInstance(mApp).getAccountDao().queryBuilder().orderDesc(AccountDao.Properties.CreateTime).build().list();
                    // On an exception an empty list is emitted.
                    e.onNext(list == null ? new ArrayList<>() : list);
                } catch (Exception e1) {
                    Log.e("getAllAccountObservable == " + e1.getMessage());
                    e.onNext(new ArrayList<>());
                }
            }
        };
    }


    /**
     * 获取最后一个登录的用户
     *
     * @return 如果数据库中存在登录信息则返回最后一个最近登录的用户 , 否则返回一个新的空Account
     */
    public ObservableOnSubscribe<Account> getLastLoginAccount() {
        return new ObservableOnSubscribe<Account>() {
            @Override
            public void subscribe(ObservableEmitter<Account> e) {
                try {
                    List<Account> list = DaoHelper.getInstance(mApp).getAccountDao().queryBuilder().orderDesc(AccountDao.Properties.CreateTime).build().list();
                    // This is the same newest-first query as the list source, so index 0 is the
                    // row with the latest CreateTime; an empty table yields a fresh Account rather
                    // than an error, so callers must tell the two apart by its fields.
                    if (list != null && list.size() > 0) {
                        e.onNext(list.get(0));
                    } else {
                        e.onNext(new Account());
                    }
                } catch (Exception e1) {
                    Log.e("getLastLoginAccount == " + e1.getMessage());
                    e.onNext(new Account());
                }
            }
        };
    }

    /**
     * 获取数据库中存储的不同类型的account信息 . 顺序是最近登录的放在最上面 , 越久没登录的放在下方
     */
    public ObservableOnSubscribe<List<Account>> getAccountObservableByUserType(final String[] user_type_list) {
        return new ObservableOnSubscribe<List<Account>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Account>> e) {
                try {

                    // raw sql Query , 因为需要根据可变参数来创建sql语句数据库 , 所以需要自行拼接sql string .
                    String sql_string = "where (";

                    // Builds one placeholder per element, e.g. {"1","3"} gives "where (USER_TYPE =
                    // ? OR USER_TYPE = ?) ORDER BY CREATE_TIME DESC", and the array itself
                    // supplies the bound values in the same order, so the values never enter the
                    // SQL text; a null array fails here on length and ends in the catch with an
                    // empty list.
                    for (int i = 0; i < user_type_list.length; i++) {
                        if (i == 0) {
                            sql_string += "USER_TYPE = ?";
                        } else {
                            sql_string += " OR USER_TYPE = ?";
                        }
                    }
                    // An empty array yields "where ()", which is invalid SQL. The catch then logs
                    // it and emits an empty list.
                    sql_string += ")";
                    sql_string += " ORDER BY CREATE_TIME DESC";

                    Log.d("getAccountObservableByUserType sql string is ==> " + sql_string);
                    // queryRaw takes only the clause after the DAO's own select over the Account
                    // table, which is why the string starts with "where".
                    List<Account> list = DaoHelper.getInstance(mApp).getAccountDao().queryRaw(sql_string, user_type_list);
                    e.onNext(list == null ? new ArrayList<>() : list);
                } catch (Exception e1) {
                    Log.e("getAccountObservableByUserType == " + e1.getMessage());
                    e.onNext(new ArrayList<>());
                }

            }
        };
    }

    /**
     * 将单条数据存入数据库中 . 可以多次使用该Observable 为了排序拉
     *
     * @return Boolean - 是否存入成功
     * 在存之前需要先判断数据库中是否有相同的数据 . 如果有则需要先删除
     * 判断的条件
     * 使用用户名
     */

    public ObservableOnSubscribe<Boolean> saveAccountObservable(final Account account, final int... data) {
        return new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    Log.d("saveAccountObservable has been take");
                    QueryBuilder<Account> accountQueryBuilder = DaoHelper.getInstance(mApp).getAccountDao().queryBuilder();
                    // Types 2 through 7 are keyed by OpenId and all other types by UserName, so
                    // two accounts with the same key count as one and only the newest save
                    // survives.
                    if (account.getUserType() == 2 || account.getUserType() == 3 || account.getUserType() == 4
                            || account.getUserType() == 5 || account.getUserType() == 7 || account.getUserType() == 6) {
                        accountQueryBuilder.where(AccountDao.Properties.OpenId.eq(account.getOpenId()));
                    } else {
                        accountQueryBuilder.where(AccountDao.Properties.UserName.eq(account.getUserName()));
                    }
                    List<Account> cacheAccount = accountQueryBuilder.build().list();
                    // Deleting the old rows and reinserting puts the account at the top of the
                    // CreateTime ordering, assuming the caller set a fresh CreateTime. This
                    // delete-then-insert is wrapped in a transaction.
                    Database db = DaoHelper.getInstance(mApp).getAccountDao().getDatabase();
                    boolean saved;
                    db.beginTransaction();
                    try {
                        // Every row sharing the key is removed, not just the first, so earlier
                        // duplicates collapse into the single inserted row.
                        for (Account old_account : cacheAccount) {
                            DaoHelper.getInstance(mApp).getAccountDao().delete(old_account);
                        }
                        // Emits true when insert returns a non-negative row id. A failure emits
                        // false.
                        saved = DaoHelper.getInstance(mApp).getAccountDao().insert(account) >= 0;
                        db.setTransactionSuccessful();
                    } finally {
                        // endTransaction rolls back unless setTransactionSuccessful was reached,
                        // so a failed insert leaves the old rows in place and the exception
                        // reaches the outer catch, which emits false.
                        db.endTransaction();
                    }
                    e.onNext(saved);
                } catch (Exception e1) {
                    Log.e("saveAccountObservable == " + e1.getMessage());
                    e.onNext(false);
                }
            }
        };
    }

    /**
     * 删除单条数据
     */
    public ObservableOnSubscribe<Boolean> deleteAccountObservable(final Account account) {
        return new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    QueryBuilder<Account> accountQueryBuilder = DaoHelper.getInstance(mApp).getAccountDao().queryBuilder();
                    // Uses the same key choice as saveAccountObservable, so a saved account is
                    // found again here for deletion.
                    if (account.getUserType() == 2 || account.getUserType() == 3 || account.getUserType() == 4
                            || account.getUserType() == 5 || account.getUserType() == 7 || account.getUserType() == 6) {
                        accountQueryBuilder.where(AccountDao.Properties.OpenId.eq(account.getOpenId()));
                    } else {
                        accountQueryBuilder.where(AccountDao.Properties.UserName.eq(account.getUserName()));
                    }
                    List<Account> cacheAccount = accountQueryBuilder.build().list();
                    // Deletes run one by one without a transaction, so a failure part way can
                    // leave some matches removed; true is emitted even when no row matched.
                    for (Account old_account : cacheAccount) {
                        DaoHelper.getInstance(mApp).getAccountDao().delete(old_account);
                    }
                    e.onNext(true);
                } catch (Exception e1) {
                    e.onNext(false);
                    Log.e("deleteAccountObservable == " + e1.getMessage());

                }
            }
        };
    }

    /**
     * 更改数据库中对应用户的密码账号信息
     *
     * @return Bool 是否修改成功
     * 判断的条件
     * 使用用户名
     */
    public ObservableOnSubscribe<Boolean> updateAccountPwdInDb(final String account, final String pwd) {
        return new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    // Matches on UserName alone, whatever the user type, so accounts keyed by
                    // OpenId are only found if their UserName also equals the argument.
                    List<Account> accountList = DaoHelper.getInstance(mApp).getAccountDao().queryBuilder().where(AccountDao.Properties.UserName.eq(account)).build().list();
                    for (Account update_account : accountList) {
                        update_account.setPassword(pwd);
                        // Refreshing CreateTime moves the updated account to the top of the
                        // newest-first reads, making it what getLastLoginAccount returns.
                        update_account.setCreateTime(new Date());
                        DaoHelper.getInstance(mApp).getAccountDao().update(update_account);
                    }
                    // true only means no exception was thrown; it is also emitted when no row
                    // matched.
                    e.onNext(true);
                } catch (Exception e1) {
                    e.onNext(false);
                    Log.e("updateAccountPwdInDb == " + e1.getMessage());
                }
            }
        };
    }

    /**
     * 更改数据库中对应的用户的性别信息
     *
     * @return Bool 是否修改成功
     * 判断的条件
     * 使用用户名
     */
    public ObservableOnSubscribe<Boolean> updateAccountGenderInDb(final String account, final Integer gender) {
        return new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    List<Account> accountList = DaoHelper.getInstance(mApp).getAccountDao().queryBuilder().where(AccountDao.Properties.UserName.eq(account)).build().list();
                    for (Account update_account : accountList) {
                        update_account.setGender(gender);
                        // As with the password update, the gender change also refreshes
                        // CreateTime, so it reorders the account list.
                        update_account.setCreateTime(new Date());
                        DaoHelper.getInstance(mApp).getAccountDao().update(update_account);
                    }
                    e.onNext(true);
                } catch (Exception e1) {
                    e.onNext(false);
                    Log.e("updateAccountGenderInDb == " + e1.getMessage());
                }
            }
        };
    }

}
