/*
 * Returns DeviceInfo's device UUID unchanged as the database password, with no hashing here.
 */
package com.velvonex.sdk.database.util;

import android.app.Application;

import com.velvonex.sdk.common.DeviceInfo;

/**
 * 数据库(SQLCipher)的密码 : 本机保存的设备 UUID , 每次启动都相同
 */
public class PwdUUid {

    public static String getEncryptedPwd(Application mApp) {
        return DeviceInfo.getInstance(mApp).getDeviceUUID(mApp);
    }
}
