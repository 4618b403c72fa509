/*
 * Holds a decoded account bind-state answer: code, msg and a DataBean of five int bind flags, each
 * with a getter and setter and no other logic.
 */
package com.common.lib.eightdroughtentity;

/**
 * Bind state of the logged-in account.
 */
public class EightdRoughtBindStatusBean {

    private int code;
    private String msg;
    /**
     * Null until set, so check it before reading any flag.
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
     * 1 = bound, anything else (or missing) = not bound.
     */
    public static class DataBean {

        /**
         * The five flags are independent, and several can be set at once. A check for whether any
         * link exists must test all five.
         */
        private int pt_bind;
        private int gg_bind;
        private int fb_bind;
        private int email_bind;
        /**
         * Compare with == 1. A test such as != 0 would count an unexpected value like 2 as bound,
         * which == 1 does not.
         */
        private int mobile_bind;

        public int getPt_bind() {
            return pt_bind;
        }

        public void setPt_bind(int pt_bind) {
            this.pt_bind = pt_bind;
        }

        public int getGg_bind() {
            return gg_bind;
        }

        public void setGg_bind(int gg_bind) {
            this.gg_bind = gg_bind;
        }

        public int getFb_bind() {
            return fb_bind;
        }

        public void setFb_bind(int fb_bind) {
            this.fb_bind = fb_bind;
        }

        public int getEmail_bind() {
            return email_bind;
        }

        public void setEmail_bind(int email_bind) {
            this.email_bind = email_bind;
        }

        public int getMobile_bind() {
            return mobile_bind;
        }

        public void setMobile_bind(int mobile_bind) {
            this.mobile_bind = mobile_bind;
        }
    }
}
