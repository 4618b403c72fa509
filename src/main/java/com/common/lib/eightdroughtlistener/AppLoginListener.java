package com.common.lib.eightdroughtlistener;

/**
 * 登录回调
 */

public interface AppLoginListener {

    //登录成功
    void onLoginSuccess(String responseJson, int returningUser, int ballSwitch );

    //登录失败
    void onLoginFailed(int code, String msg);

    //登录取消
    void onLogincancel();
}
