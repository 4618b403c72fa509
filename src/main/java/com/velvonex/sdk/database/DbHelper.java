/*
 * Keeps one process-wide greenDAO DaoMaster and DaoSession over a database file named after the
 * app package. getInstance must run first, since it records the Application and the file name that
 * initDb uses. initDb then opens the file either plainly or with a password from PwdUUid, and
 * builds the session that getDaoSession returns; that session stays null until an open succeeds.
 * When the encrypted open throws, the file name is switched and initDb runs once more from inside
 * getEncryptedWritableDb.
 */
package com.velvonex.sdk.database;

import android.app.Application;

import com.velvonex.sdk.database.entity.DaoMaster;
import com.velvonex.sdk.database.entity.DaoSession;
import com.velvonex.sdk.database.util.PwdUUid;
import com.velvonex.sdk.utils.Log;

import net.sqlcipher.database.SQLiteException;

import org.greenrobot.greendao.database.Database;

public class DbHelper {
    private static DbHelper dbHelper;
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    private static Database db;
    private static DaoMaster.DevOpenHelper devOpenHelper;
    private static Application mApp;
    private static int step = 0;
    private static boolean retrying = false;
    private static String dbFileName = "default_cache.db";

    /**
     * Only the first call stores its Application and sets the file name, e.g. package
     * com.example.app gives "com.example.app.db"; later arguments are ignored.
     */
    public static DbHelper getInstance(Application mApp) {
        if (dbHelper == null) {
            synchronized (DbHelper.class) {
                if (dbHelper == null) {
                    dbHelper = new DbHelper();
                    DbHelper.mApp = mApp;
                    dbFileName = mApp.getPackageName() + ".db";
                }
            }
        }
        return dbHelper;
    }


    /**
     * @param is_encrypt 是否是加密方式数据库
     */
    public void initDb(boolean is_encrypt) {
        //获取数据表 , 方法内部默认明文数据库
        devOpenHelper = new DaoMaster.DevOpenHelper(mApp, dbFileName, null);
        if (is_encrypt) {
            db = getEncryptedWritableDb(PwdUUid.getEncryptedPwd(mApp));
            //连都连不到数据库的情况下直接return出去
            if (null == db) return;

        } else {
            db = getWritableDb();
        }
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();

    }

    public DaoSession getDaoSession() {
        return daoSession;
    }


    private static Database getWritableDb() {
        return devOpenHelper.getWritableDb();
    }


    /**
     * 打不开时换一个新的数据库文件名重新初始化 , 并返回null
     */
    private Database getEncryptedWritableDb(String pwd) {
        try {
            return devOpenHelper.getEncryptedReadableDb(pwd);
        } catch (SQLiteException e) {
            Log.e("数据库打不开或者未创建");
            // Each failure bumps step, giving file names like "<package>1.db", then
            // "<package>2.db". If the new file fails to open as well, it is not retried again.
            if (retrying) {
                return null;
            }
            step++;
            dbFileName = mApp.getPackageName() + String.valueOf(step) + ".db";
            retrying = true;
            try {
                // The nested call builds daoSession over the new file, but this method still
                // returns null, so the outer initDb returns early and keeps that session.
                initDb(true);
            } finally {
                retrying = false;
            }

        }
        return null;
    }
}
