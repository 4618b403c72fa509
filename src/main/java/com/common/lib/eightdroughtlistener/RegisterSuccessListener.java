/*
 * Serializable like LoginSuccessListener, and reports only a user name.
 */
package com.common.lib.eightdroughtlistener;

import java.io.Serializable;

public interface RegisterSuccessListener extends Serializable {
    void userRegisterSuccess(String userName);
}
