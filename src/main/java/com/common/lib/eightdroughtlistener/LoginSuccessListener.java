/*
 * Extends Serializable so implementations fit where Serializable is required, and reports a user
 * name.
 */
package com.common.lib.eightdroughtlistener;

import java.io.Serializable;

public interface LoginSuccessListener extends Serializable {
    void userLoginSuccess(String userName);
}
