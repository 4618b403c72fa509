/*
 * Two callbacks with no arguments, for success and for error.
 */
package com.common.lib.eightdroughtlistener;

public interface ServiceLoginListener {

    void serviceloginsucces();
    void serviceloginerror();
}
