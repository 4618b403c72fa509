/*
 * Success and error callbacks, and neither passes any data.
 */
package com.common.lib.eightdroughtlistener;

public interface SubmitRoleinfoListener {
    void submitRoleinfoSuccess();
    void submitRoleinfoerror();

}
