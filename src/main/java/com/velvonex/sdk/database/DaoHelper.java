package com.velvonex.sdk.database;

import android.app.Application;

import com.velvonex.sdk.database.entity.AccountDao;

/**
 * 取 greenDAO 的 Dao ; 数据库和 session 由 DbHelper 持有
 */
public class DaoHelper {

    private static DaoHelper daoHelper;
    private static Application mApp;

    public static DaoHelper getInstance(Application mApp) {
        if (daoHelper == null) {
            synchronized (DaoHelper.class) {
                if (daoHelper == null) {
                    daoHelper = new DaoHelper();
                    DaoHelper.mApp = mApp;
                }
            }
        }
        return daoHelper;
    }

    /**
     * 数据库由 VelvonexSDK.initDatabase 打开 ; 打开之前 session 为 null , 这里会抛 NullPointerException
     */
    public AccountDao getAccountDao() {
        return DbHelper.getInstance(mApp).getDaoSession().getAccountDao();
    }
}
