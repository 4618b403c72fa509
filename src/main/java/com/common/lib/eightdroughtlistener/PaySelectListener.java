/*
 * One callback that carries an int code and a message.
 */
package com.common.lib.eightdroughtlistener;

public interface PaySelectListener {
    void payselectsuccess(int code, String msg);

}
