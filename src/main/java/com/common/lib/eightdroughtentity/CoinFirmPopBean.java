/*
 * Response holder with the same int code, String message and nested DataBean layout as the other
 * beans in this package. Its DataBean has seven String fields: four icon fields, two url fields
 * and a background image.
 */
package com.common.lib.eightdroughtentity;

public class CoinFirmPopBean {

    private int code;
    private String msg;
    /**
     * Null until setData runs, so callers of getData must check it.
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
     * All seven fields default to null, and each setter replaces its value with no check.
     */
    public static class DataBean {

        private String close_icon;
        private String l_icon;
        private String r_icon;
        private String icon;
        /**
         * Neither URL field is validated or normalized here, so each getter returns whatever
         * string was set.
         */
        private String go_away_url;
        private String kefu_url;
        private String bg_img;

        public String getClose_icon() {
            return close_icon;
        }

        public void setClose_icon(String close_icon) {
            this.close_icon = close_icon;
        }

        public String getL_icon() {
            return l_icon;
        }

        public void setL_icon(String l_icon) {
            this.l_icon = l_icon;
        }

        public String getR_icon() {
            return r_icon;
        }

        public void setR_icon(String r_icon) {
            this.r_icon = r_icon;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getGo_away_url() {
            return go_away_url;
        }

        public void setGo_away_url(String go_away_url) {
            this.go_away_url = go_away_url;
        }

        public String getKefu_url() {
            return kefu_url;
        }

        public void setKefu_url(String kefu_url) {
            this.kefu_url = kefu_url;
        }

        public String getBg_img() {
            return bg_img;
        }

        public void setBg_img(String bg_img) {
            this.bg_img = bg_img;
        }
    }
}
