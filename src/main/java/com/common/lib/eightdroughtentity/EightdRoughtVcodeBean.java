/*
 * Holds a decoded captcha answer: code, msg and a DataBean with the image text and its id, with
 * getters and setters only.
 */
package com.common.lib.eightdroughtentity;

/**
 * Captcha answer: imagebase64 is the image (possibly with a "data:...," prefix), gvid its id.
 */
public class EightdRoughtVcodeBean {

    private int code;
    private String msg;
    /**
     * Null until set, so check it before reading the image or id.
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
     * Both fields can be null.
     */
    public static class DataBean {

        /**
         * When a "data:" prefix is present, keep only the text after the first comma before Base64
         * decoding. Decoding the whole string with the prefix fails.
         */
        private String imagebase64;
        private String gvid;

        public String getImagebase64() {
            return imagebase64;
        }

        public void setImagebase64(String imagebase64) {
            this.imagebase64 = imagebase64;
        }

        public String getGvid() {
            return gvid;
        }

        public void setGvid(String gvid) {
            this.gvid = gvid;
        }
    }
}
