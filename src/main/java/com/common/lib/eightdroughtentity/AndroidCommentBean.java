/*
 * Holds a response made of an int code, a String message and a nested DataBean payload of 21
 * fields. Every method only reads or writes one field, so nothing here checks, converts or links
 * values. Of the DataBean fields, force and copy_switch are ints and the other 19 are Strings.
 */
package com.common.lib.eightdroughtentity;

public class AndroidCommentBean {

    /**
     * Defaults to 0 until setCode runs, and no method here interprets it.
     */
    private int code;
    private String msg;
    /**
     * Stays null until setData is called, so anyone calling getData must handle null.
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
     * Static nested, so it can be created and filled without an outer AndroidCommentBean instance.
     */
    public static class DataBean {

        /**
         * is_show is a String rather than a boolean or int, so a caller has to compare or parse
         * its text, and it is null until set.
         */
        private String is_show;
        private String url;
        private String clear;
        /**
         * Like most fields in this class this is a String, so code that needs a number from it
         * must parse it and handle null or non-numeric text itself.
         */
        private String btn_hide_seconds;
        private String pop_times;
        private String after_hide;
        /**
         * force is one of only two int fields in DataBean, along with copy_switch, so it reads 0
         * rather than null when never set.
         */
        private int force;
        private String close_btn_width;
        private String close_btn_height;
        private String bg_img;
        private String icon_x;
        private String icon_y;
        private String icon_size;
        private int copy_switch;
        /**
         * This and the three grade fields below are set and read independently, and nothing keeps
         * the image and code values consistent with each other.
         */
        private String star_heigh_grade_img;
        private String star_heigh_grade_code;
        private String star_low_grade_img;
        private String star_low_grade_code;
        private String tips;
        private String code_img;
        /**
         * A String, so an unset value reads as null rather than as a false-like default.
         */
        private String is_new_user;

        /**
         * Returns the stored reference exactly as set, which may be null.
         */
        public String getIs_show() {
            return is_show;
        }

        public void setIs_show(String is_show) {
            this.is_show = is_show;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getClear() {
            return clear;
        }

        public void setClear(String clear) {
            this.clear = clear;
        }

        public String getBtn_hide_seconds() {
            return btn_hide_seconds;
        }

        public void setBtn_hide_seconds(String btn_hide_seconds) {
            this.btn_hide_seconds = btn_hide_seconds;
        }

        public String getPop_times() {
            return pop_times;
        }

        public void setPop_times(String pop_times) {
            this.pop_times = pop_times;
        }

        public String getAfter_hide() {
            return after_hide;
        }

        public void setAfter_hide(String after_hide) {
            this.after_hide = after_hide;
        }

        /**
         * Returns 0 both when force was never set and when 0 was set explicitly, and a caller
         * cannot tell these two cases apart.
         */
        public int getForce() {
            return force;
        }

        public void setForce(int force) {
            this.force = force;
        }

        public String getClose_btn_width() {
            return close_btn_width;
        }

        public void setClose_btn_width(String close_btn_width) {
            this.close_btn_width = close_btn_width;
        }

        public String getClose_btn_height() {
            return close_btn_height;
        }

        public void setClose_btn_height(String close_btn_height) {
            this.close_btn_height = close_btn_height;
        }

        public String getBg_img() {
            return bg_img;
        }

        public void setBg_img(String bg_img) {
            this.bg_img = bg_img;
        }

        public String getIcon_x() {
            return icon_x;
        }

        public void setIcon_x(String icon_x) {
            this.icon_x = icon_x;
        }

        public String getIcon_y() {
            return icon_y;
        }

        public void setIcon_y(String icon_y) {
            this.icon_y = icon_y;
        }

        public String getIcon_size() {
            return icon_size;
        }

        public void setIcon_size(String icon_size) {
            this.icon_size = icon_size;
        }

        /**
         * Like getForce, an unset value and an explicit 0 look the same here.
         */
        public int getCopy_switch() {
            return copy_switch;
        }

        public void setCopy_switch(int copy_switch) {
            this.copy_switch = copy_switch;
        }

        public String getStar_heigh_grade_img() {
            return star_heigh_grade_img;
        }

        public void setStar_heigh_grade_img(String star_heigh_grade_img) {
            this.star_heigh_grade_img = star_heigh_grade_img;
        }

        public String getStar_heigh_grade_code() {
            return star_heigh_grade_code;
        }

        public void setStar_heigh_grade_code(String star_heigh_grade_code) {
            this.star_heigh_grade_code = star_heigh_grade_code;
        }

        public String getStar_low_grade_img() {
            return star_low_grade_img;
        }

        public void setStar_low_grade_img(String star_low_grade_img) {
            this.star_low_grade_img = star_low_grade_img;
        }

        public String getStar_low_grade_code() {
            return star_low_grade_code;
        }

        public void setStar_low_grade_code(String star_low_grade_code) {
            this.star_low_grade_code = star_low_grade_code;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public String getCode_img() {
            return code_img;
        }

        public void setCode_img(String code_img) {
            this.code_img = code_img;
        }

        public String getIs_new_user() {
            return is_new_user;
        }

        public void setIs_new_user(String is_new_user) {
            this.is_new_user = is_new_user;
        }
    }
}
