package com.common.lib.eightdroughtlistener;

/**
 * 登录回调
 */

public interface AppLoginListener {

    //登录成功
    void onLoginSuccess(String customerId, int isRegister, int loginType );

    //登录失败
    void onLoginFailed(int code, String msg);

    //登录取消
    void onLogincancel();
}
