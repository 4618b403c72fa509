/*
 * Holds a decoded activation answer: a numeric code, a message and a nested DataBean of int
 * switches and String addresses. It is a plain mutable holder with no logic. Each getter returns
 * its field as stored, so an unset int reads 0 and an unset String reads null. Callers must check
 * data for null before reading it.
 */
package com.common.lib.eightdroughtentity;

/**
 * Activation result. data holds the switches and the web addresses the screens open.
 */
public class ActiveUrlInfo {

    /**
     * Status of the answer. The class gives no meaning to any value and never checks it.
     */
    private int code;
    private String msg;
    /**
     * Null until setData is called, so every getData() read needs a null check first.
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
     * Flags are ints (1 = on, missing reads as 0); the addresses are Strings that can be null.
     */
    public static class DataBean {

        /**
         * The switches are ints, not booleans, so a value such as 2 is kept as given. A test like
         * != 0 treats it as on, while == 1 does not, so pick one form and use it everywhere.
         */
        private int ball_switch;
        private int version_update;
        private int is_show_notice;
        /**
         * Stored apart from is_show_notice. It may be set while the flag is 0, or be null while
         * the flag is 1.
         */
        private String sdk_notice;
        /**
         * service through website are six separate strings with no validation. Any of them may be
         * empty or null, and opening one needs a guard.
         */
        private String service;
        private String privacy;
        private String user;
        private String pay;
        private String support;
        private String website;

        public int getBall_switch() {
            return ball_switch;
        }

        public void setBall_switch(int ball_switch) {
            this.ball_switch = ball_switch;
        }

        public int getVersion_update() {
            return version_update;
        }

        public void setVersion_update(int version_update) {
            this.version_update = version_update;
        }

        public int getIs_show_notice() {
            return is_show_notice;
        }

        public void setIs_show_notice(int is_show_notice) {
            this.is_show_notice = is_show_notice;
        }

        public String getSdk_notice() {
            return sdk_notice;
        }

        public void setSdk_notice(String sdk_notice) {
            this.sdk_notice = sdk_notice;
        }

        public String getService() {
            return service;
        }

        public void setService(String service) {
            this.service = service;
        }

        public String getPrivacy() {
            return privacy;
        }

        public void setPrivacy(String privacy) {
            this.privacy = privacy;
        }

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getPay() {
            return pay;
        }

        public void setPay(String pay) {
            this.pay = pay;
        }

        public String getSupport() {
            return support;
        }

        public void setSupport(String support) {
            this.support = support;
        }

        public String getWebsite() {
            return website;
        }

        public void setWebsite(String website) {
            this.website = website;
        }
    }
}
