/*
 * Data holder for the bind-mobile reply: a result code, a message and a nested DataBean of integer
 * flags.
 */
package com.common.lib.eightdroughtentity;

/**
 * Bind-mobile popup settings.
 */
public class BindMobileBean {

    private int code;
    private String msg;
    /**
     * Null when the reply carries no data object, so readers must check it before reading flags.
     */
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * is_show, state, is_bindmobile and is_force are ints; missing reads as 0.
     */
    public static class DataBean {

        /**
         * Only state and is_force have setters; is_show and is_bindmobile have getters alone, so
         * code outside the class can read but not change them.
         */
        private int is_show;
        private int state;
        private int is_bindmobile;
        private int is_force;

        public int getIs_show() {
            return is_show;
        }

        public int getIs_bindmobile() {
            return is_bindmobile;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getIs_force() {
            return is_force;
        }

        public void setIs_force(int is_force) {
            this.is_force = is_force;
        }
    }
}
