/*
 * Holds a decoded gift-bag answer: code, msg and a DataBean of twelve String settings. Nothing
 * here parses or validates them. Callers turn the numeric strings into numbers and must handle
 * null, blank or malformed text.
 */
package com.common.lib.eightdroughtentity;

/**
 * Gift bag popup settings. Every data field is a String, also the numbers (pop_times, after_hide, icon_x, icon_y),
 * which callers parse.
 */
public class EightdRoughtGiftInfo {

    private int code;
    private String msg;
    /**
     * Null until set, so check it before reading any setting.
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
     * clear "1" resets the local show count; is_show "1" shows the bag; icon_x / icon_y are ratios of the screen.
     */
    public static class DataBean {

        /**
         * A text flag, so compare with equals, not ==. Writing "1".equals(getClear()) also copes
         * with a null value, where getClear().equals("1") would throw.
         */
        private String clear;
        private String is_show;
        /**
         * Numeric text. Integer.parseInt("3") gives 3, but null, "" or "3.0" throw
         * NumberFormatException.
         */
        private String pop_times;
        /**
         * Also numeric text, so parse it with the same guards as pop_times.
         */
        private String after_hide;
        /**
         * A String inside data that is unrelated to the outer int code. getData().getCode() and
         * getCode() are different values.
         */
        private String code;
        private String bg_img;
        private String code_img;
        private String tips;
        private String url;
        private String icon;
        /**
         * A fraction as text. Parsed with Float.parseFloat and applied to a 1080-pixel width,
         * "0.5" gives 540; icon_y works the same against the height.
         */
        private String icon_x;
        private String icon_y;

        public String getClear() {
            return clear;
        }

        public void setClear(String clear) {
            this.clear = clear;
        }

        public String getIs_show() {
            return is_show;
        }

        public void setIs_show(String is_show) {
            this.is_show = is_show;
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

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getBg_img() {
            return bg_img;
        }

        public void setBg_img(String bg_img) {
            this.bg_img = bg_img;
        }

        public String getCode_img() {
            return code_img;
        }

        public void setCode_img(String code_img) {
            this.code_img = code_img;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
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
    }
}
