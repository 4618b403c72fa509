/*
 * Delivers a String login status, or an int code and a message on failure.
 */
package com.common.lib.eightdroughtlistener;

public interface CheckLoginStatusListener {

    /**
     * @param loginStatus 登录状态
     */
    void onGetLoginStatusSuccess(String loginStatus);

    void onGetLoginStatusFailed(int code, String msg);
}
