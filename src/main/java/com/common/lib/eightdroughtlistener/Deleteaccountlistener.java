/*
 * A single success callback with no failure method declared.
 */
package com.common.lib.eightdroughtlistener;

public interface Deleteaccountlistener {

    //注销
    void deleteaccountsuccess();

}
