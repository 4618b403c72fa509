/*
 * Holds the same four strings as EightdRoughtRoleInfo as a separate type. One cannot be passed
 * where the other is expected, even though the fields match.
 */
package com.common.lib.eightdroughtentity;

/**
 * Server login data the game reports through eightdroughtSeriveInfo; kept in DataStore for purchases.
 */
public class EightdRoughtServiceInfo {

    /**
     * Nothing ties sid to role_id. Each field is set on its own and reads null until then.
     */
    private String sid;
    private String role_name;
    private String role_level;
    private String role_id;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getRole_level() {
        return role_level;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }
}
