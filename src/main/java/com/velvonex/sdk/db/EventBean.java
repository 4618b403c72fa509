/*
 * A plain holder whose fields mirror the event table's columns one for one. It has no logic of its
 * own.
 */
package com.velvonex.sdk.db;

/**
 * event 表的一行 : type 2 账号事件 , 1 支付事件 ; isSend 1 已上传
 */
public class EventBean {
    /**
     * Stays 0 until the value is read back from the table, since SQLite assigns the id.
     */
    private int id;
    private String name;
    private int type;
    private String uid;
    private String userName;
    /**
     * Starts at 0, matching the column default. PayEventObserver sets it to 1 only after the
     * server accepts an upload.
     */
    private int isSend;
    /**
     * Kept as an int. PayEventObserver sends it as text, so a value of 12345 becomes click_time
     * "12345".
     */
    private int createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }
}
