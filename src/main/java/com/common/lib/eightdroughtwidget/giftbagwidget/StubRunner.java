/*
 * Its only method, run, always throws a NullPointerException.
 */
package com.common.lib.eightdroughtwidget.giftbagwidget;

public class StubRunner {

    public void run() {
        throw null;
    }
}
