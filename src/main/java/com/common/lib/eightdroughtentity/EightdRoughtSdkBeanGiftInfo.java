/*
 * Keeps one process-wide set of comment settings behind a lazily created singleton, so every
 * caller of getInstance reads and changes the same fields.
 */
package com.common.lib.eightdroughtentity;

/**
 * 评论礼包参数
 *
 */

public class EightdRoughtSdkBeanGiftInfo {
    //单例
    private static EightdRoughtSdkBeanGiftInfo instance;

    /** 开关状态 */
    private int switch_status;

    /** 图标地址 */
    private String comment_icon;

    /** 说明详情 */
    private String comment_remark;

    /** 详情页地址 */
    private String comment_url;

    /**
     * Like the other String fields, this is null until its setter runs.
     */
    private String comment_code;

    /**
     * The constructor is private, so getInstance is the only way to get an object.
     */
    private EightdRoughtSdkBeanGiftInfo() {
    }

    /**
     * Creates the object on the first call and returns that same object afterwards, so values set
     * through one caller are seen by all later readers.
     */
    public static EightdRoughtSdkBeanGiftInfo getInstance() {
        if (instance == null) {
            instance = new EightdRoughtSdkBeanGiftInfo();
        }

        return instance;
    }

    public String getComment_code() {
        return comment_code;
    }

    public String getComment_icon() {
        return comment_icon;
    }

    public String getComment_remark() {
        return comment_remark;
    }

    public String getComment_url() {
        return comment_url;
    }

    /**
     * Returns 0 until setSwitch_status is called.
     */
    public int getSwitch_status() {
        return switch_status;
    }

    public void setComment_code(String comment_code) {
        this.comment_code = comment_code;
    }

    public void setComment_icon(String comment_icon) {
        this.comment_icon = comment_icon;
    }

    public void setComment_remark(String comment_remark) {
        this.comment_remark = comment_remark;
    }

    public void setComment_url(String comment_url) {
        this.comment_url = comment_url;
    }

    public void setSwitch_status(int switch_status) {
        this.switch_status = switch_status;
    }
}
