package com.velvonex.sdk.iapi.callback;

import com.velvonex.sdk.database.entity.Account;

import java.io.Serializable;

/**
 * Account and message of a login step. Serializable because the login screens hand it back in the
 * result intent under "user_info".
 */
public class LoginResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Account account;
    private String message;

    public LoginResult(Account account, String msg) {
        this.account = account;
        this.message = msg;
    }

    public Account getAccount() {
        return account;
    }

    public String getMessage() {
        return message;
    }
}
