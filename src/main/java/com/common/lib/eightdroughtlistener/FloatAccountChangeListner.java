/*
 * Two callbacks with no arguments, one for success and one for failure.
 */
package com.common.lib.eightdroughtlistener;

public interface FloatAccountChangeListner {

    void onsuccess();

    void onfailed();
}
