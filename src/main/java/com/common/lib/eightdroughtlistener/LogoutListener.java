package com.common.lib.eightdroughtlistener;

/**
 * 登出回调
 */

public interface LogoutListener {

    //登出成功
    void onLogoutSuccess();

    //登出失败
    void onLogoutFailed(String msg);
}
