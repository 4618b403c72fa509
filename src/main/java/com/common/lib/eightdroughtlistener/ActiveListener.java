/*
 * initSuccess receives an int code, while initError carries no details.
 */
package com.common.lib.eightdroughtlistener;

public interface ActiveListener {
    //激活成功
    void initSuccess(int code);

    //激活失败
    void initError();
}
