/*
 * Passes a Facebook SDK LoginResult on success, a cancel, or a failure message.
 */
package com.common.lib.eightdroughtlistener;

import com.facebook.login.LoginResult;

public interface FaceBookLoginListener {

    void onSuccess(LoginResult loginResult);

    void onCancel();

    void onFailed(String msg);
}
