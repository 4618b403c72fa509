/*
 * Response holder with an int code, a String message and a nested DataBean of 13 fields. In that
 * DataBean, title, content and customer_url are Strings and the other ten are ints. Unlike
 * AndroidCommentBean, its is_show is an int, so an unset value reads as 0 rather than null. Every
 * method only stores or returns a field.
 */
package com.common.lib.eightdroughtentity;

public class SdkrpcgBean {

    private int code;
    private String msg;
    /**
     * Null until setData is called, so callers of getData must allow for null.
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
     * Static nested, so it can be built without an outer instance, and no field is validated when
     * it is set.
     */
    public static class DataBean {

        /**
         * An int, so a missing value cannot be told apart from an explicit 0.
         */
        private int is_show;
        /**
         * Nothing here maps type values to behaviour, so any meaning belongs to the code that
         * reads it.
         */
        private int type;
        private String title;
        private String content;
        private int customer_btn_ss;
        /**
         * One of only three String fields in DataBean, and null until set.
         */
        private String customer_url;
        private int force_btn_ss;
        /**
         * Stored as given with no range check, so negative values are kept.
         */
        private int close_delayed;
        /**
         * The keep_pop and lg_pop fields are independent, and setting one neither changes nor
         * validates another.
         */
        private int keep_pop_ss;
        private int keep_pop_num;
        private int keep_pop_se;
        private int lg_pop_ss;
        private int lg_pop_num;

        public int getIs_show() {
            return is_show;
        }

        public void setIs_show(int is_show) {
            this.is_show = is_show;
        }

        /**
         * Returns 0 when type was never set.
         */
        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getCustomer_btn_ss() {
            return customer_btn_ss;
        }

        public void setCustomer_btn_ss(int customer_btn_ss) {
            this.customer_btn_ss = customer_btn_ss;
        }

        public String getCustomer_url() {
            return customer_url;
        }

        public void setCustomer_url(String customer_url) {
            this.customer_url = customer_url;
        }

        public int getForce_btn_ss() {
            return force_btn_ss;
        }

        public void setForce_btn_ss(int force_btn_ss) {
            this.force_btn_ss = force_btn_ss;
        }

        public int getClose_delayed() {
            return close_delayed;
        }

        public void setClose_delayed(int close_delayed) {
            this.close_delayed = close_delayed;
        }

        public int getKeep_pop_ss() {
            return keep_pop_ss;
        }

        public void setKeep_pop_ss(int keep_pop_ss) {
            this.keep_pop_ss = keep_pop_ss;
        }

        public int getKeep_pop_num() {
            return keep_pop_num;
        }

        public void setKeep_pop_num(int keep_pop_num) {
            this.keep_pop_num = keep_pop_num;
        }

        public int getKeep_pop_se() {
            return keep_pop_se;
        }

        public void setKeep_pop_se(int keep_pop_se) {
            this.keep_pop_se = keep_pop_se;
        }

        public int getLg_pop_ss() {
            return lg_pop_ss;
        }

        public void setLg_pop_ss(int lg_pop_ss) {
            this.lg_pop_ss = lg_pop_ss;
        }

        public int getLg_pop_num() {
            return lg_pop_num;
        }

        public void setLg_pop_num(int lg_pop_num) {
            this.lg_pop_num = lg_pop_num;
        }
    }
}
