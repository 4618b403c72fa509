/*
 * Holds the player's role and server as six plain strings with getters and setters. Nothing is
 * checked, so null or any text is stored exactly as the game set it.
 */
package com.velvonex.sdk.bean;

import java.io.Serializable;

/**
 * The game role the player uses; set by the game and carried inside PayInfo.
 */
public class RoleInfo implements Serializable {

    /**
     * Fixed at 1, so serialized copies stay readable while the field set stays compatible; adding
     * or renaming fields without care can break reading copies written earlier.
     */
    private static final long serialVersionUID = 1L;

    private String roleId;
    private String roleName;
    /**
     * The level is kept as text, not a number, so it is passed on exactly as given.
     */
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String roleAccountId;

    public RoleInfo() {

    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleAccountId() {
        return roleAccountId;
    }

    public void setRoleAccountId(String roleAccountId) {
        this.roleAccountId = roleAccountId;
    }
}
