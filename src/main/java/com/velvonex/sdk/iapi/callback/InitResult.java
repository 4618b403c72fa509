package com.velvonex.sdk.iapi.callback;

/**
 * Result of VelvonexSDK.init: code 100 on success, 101 on failure, with the reason in the message.
 */
public class InitResult {

    private String message;

    public InitResult(String msg) {
        this.message = msg;
    }

    public String getMessage() {
        return message;
    }
}
