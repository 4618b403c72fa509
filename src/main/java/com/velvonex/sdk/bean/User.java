package com.velvonex.sdk.bean;

/**
 * The logged-in user as the game's own server confirmed it; the game builds it and hands it to
 * VelvonexSDK.onLoginRsp.
 */
public class User {

    /**
     * User id on the Velvonex server.
     */
    private String uid;
    /**
     * Session (access token) of the login.
     */
    private String sessionId;
    private String name;

    public User() {

    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "User{uid=" + uid + ", name=" + name + "}";
    }
}
