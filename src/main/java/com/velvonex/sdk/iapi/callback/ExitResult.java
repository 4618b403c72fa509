package com.velvonex.sdk.iapi.callback;

/**
 * Answer of the exit confirmation: code 0 when the player confirms, 1 when the player stays.
 */
public class ExitResult {

    private String message;

    public ExitResult(String msg) {
        this.message = msg;
    }

    public String getMessage() {
        return message;
    }
}
