/*
 * paysuccess gets a double amount, while firstPaySuccess and payerror carry no data.
 */
package com.common.lib.eightdroughtlistener;

public interface PayListener {
    void paysuccess(double amount);
    void firstPaySuccess();//首充成功
    void payerror();

}
