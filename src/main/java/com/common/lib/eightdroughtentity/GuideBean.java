/*
 * Holds a decoded guide answer: code, msg and a DataBean of three independent strings, one image
 * and two addresses, with no logic.
 */
package com.common.lib.eightdroughtentity;

/**
 * Guide popup settings: the images and the page the guide button opens.
 */
public class GuideBean {

    private int code;
    private String msg;
    /**
     * Null until set, so check it before reading any field.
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
     * All Strings; can be null.
     */
    public static class DataBean {

        private String make_sure_image;
        /**
         * guide_url and jump_outside_url are separate values. Nothing checks that either is a
         * well-formed address, so code that opens one should handle null or blank.
         */
        private String guide_url;
        private String jump_outside_url;

        public String getMake_sure_image() {
            return make_sure_image;
        }

        public void setMake_sure_image(String make_sure_image) {
            this.make_sure_image = make_sure_image;
        }

        public String getGuide_url() {
            return guide_url;
        }

        public void setGuide_url(String guide_url) {
            this.guide_url = guide_url;
        }

        public String getJump_outside_url() {
            return jump_outside_url;
        }

        public void setJump_outside_url(String jump_outside_url) {
            this.jump_outside_url = jump_outside_url;
        }
    }
}
