package com.common.lib.eightdroughtentity;

/**
 * Coin info answer; DataStore keeps it, nothing reads its contents yet.
 */
public class CoininfoBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
