package com.common.lib.eightdroughtentity;

/**
 * One saved account row (user id, name, password), stored as a JSON list under the "selectphone" preference.
 */
public class EightdRoughtSelectPhone {

    private String userid;
    private String name;
    private String password;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
