/*
 * Holds a decoded login answer: code, msg and a DataBean describing the account, its token, and
 * the update and password prompts. It is a mutable holder with no logic. Unset ints and the long
 * read 0, and unset Strings read null.
 */
package com.common.lib.eightdroughtentity;

/**
 * Login result: code 1 is success, data is the account that DataStore keeps as the logged-in user.
 */
public class UserInfo {

    private int code;
    private String msg;
    /**
     * Nothing here ties data to the code value, so check getData() for null even when the code
     * means success.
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
     * The logged-in account. login_channel: "1" Google, "2" Facebook, "3" account, "4" guest, "5" huawei.
     */
    public static class DataBean {

        private String id;
        private String name;
        /**
         * Stored as given; nothing here compares it with token_expire.
         */
        private String token;
        private String email;
        /**
         * A String, so compare with equals, e.g. "4".equals(getLogin_channel()). == compares
         * references and can fail for equal text.
         */
        private String login_channel;
        private String channel_id;
        /**
         * A long, unlike the other counters, so values beyond the int range fit. This class fixes
         * no unit, so a clock check must use the same unit as the stored value.
         */
        private long token_expire;
        /**
         * login_days and is_new are ints that read 0 when never set.
         */
        private int login_days;
        private int is_new;
        /**
         * update_app_show is an int but update_app_force is a String. The two flags need different
         * tests: == for the first, equals for the second.
         */
        private int update_app_show;
        private String update_app_force;
        /**
         * The update address and background image are plain strings, possibly null.
         */
        private String update_app_url;
        private String update_app_bg_img;
        /**
         * Two separate ints. Nothing here stops the _force field being set while
         * auth_update_password is 0.
         */
        private int auth_update_password;
        private int auth_update_password_force;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getLogin_channel() {
            return login_channel;
        }

        public void setLogin_channel(String login_channel) {
            this.login_channel = login_channel;
        }

        public String getChannel_id() {
            return channel_id;
        }

        public void setChannel_id(String channel_id) {
            this.channel_id = channel_id;
        }

        public long getToken_expire() {
            return token_expire;
        }

        public void setToken_expire(long token_expire) {
            this.token_expire = token_expire;
        }

        public int getLogin_days() {
            return login_days;
        }

        public void setLogin_days(int login_days) {
            this.login_days = login_days;
        }

        public int getIs_new() {
            return is_new;
        }

        public void setIs_new(int is_new) {
            this.is_new = is_new;
        }

        public int getUpdate_app_show() {
            return update_app_show;
        }

        public void setUpdate_app_show(int update_app_show) {
            this.update_app_show = update_app_show;
        }

        public String getUpdate_app_force() {
            return update_app_force;
        }

        public void setUpdate_app_force(String update_app_force) {
            this.update_app_force = update_app_force;
        }

        public String getUpdate_app_url() {
            return update_app_url;
        }

        public void setUpdate_app_url(String update_app_url) {
            this.update_app_url = update_app_url;
        }

        public String getUpdate_app_bg_img() {
            return update_app_bg_img;
        }

        public void setUpdate_app_bg_img(String update_app_bg_img) {
            this.update_app_bg_img = update_app_bg_img;
        }

        public int getAuth_update_password() {
            return auth_update_password;
        }

        public void setAuth_update_password(int auth_update_password) {
            this.auth_update_password = auth_update_password;
        }

        public int getAuth_update_password_force() {
            return auth_update_password_force;
        }

        public void setAuth_update_password_force(int auth_update_password_force) {
            this.auth_update_password_force = auth_update_password_force;
        }
    }
}
