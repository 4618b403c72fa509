package com.velvonex.sdk.bean;

import java.io.Serializable;

/**
 * Function Description: from type of login
 */
public class LoginFrom implements Serializable {
    /**
     * Login source code. The class is Serializable, so it can be passed in Intents or Bundles.
     */
    private int type;

    public LoginFrom(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
